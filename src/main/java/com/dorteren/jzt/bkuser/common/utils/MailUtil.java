/*
 * Sends one HTML mail through an SMTP server that is described entirely by the Mail value,
 * building a new sender on every call, and reports the outcome as a boolean instead of throwing.
 */
package com.dorteren.jzt.bkuser.common.utils;

import com.dorteren.jzt.bkuser.service.vo.Mail;

import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

public class MailUtil {

    private static final Logger log = LoggerFactory.getLogger(MailUtil.class);

    /**
     * 通过SMTP发送HTML邮件，发件人为mail的account，显示名为username
     *
     * @return 发送成功返回true，失败记录日志并返回false
     */
    public static boolean sendMailSpring(Mail mail) {
        try {
            JavaMailSenderImpl sender = new JavaMailSenderImpl();
            sender.setHost(mail.getHost());
            // The port arrives as text; a value that is not a number throws NumberFormatException,
            // which the catch below turns into false.
            sender.setPort(Integer.parseInt(mail.getPort()));
            sender.setUsername(mail.getAccount());
            sender.setPassword(mail.getPwd());
            sender.setDefaultEncoding("UTF-8");
            // SMTP login is switched on only when a password is present; a null or empty password
            // sends without authenticating.
            sender.getJavaMailProperties().put("mail.smtp.auth", String.valueOf(StringUtils.isNotEmpty(mail.getPwd())));

            MimeMessage message = sender.createMimeMessage();
            MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");
            helper.setFrom(mail.getAccount(), mail.getUsername());
            // A null recipient list throws here and is also reported as false.
            helper.setTo(mail.getToList().toArray(new String[0]));
            helper.setSubject(mail.getSubject());
            // true marks the body as HTML rather than plain text.
            helper.setText(mail.getMailBody(), true);
            sender.send(message);
            return true;
        } catch (Exception e) {
            log.error("邮件发送失败：" + e.getMessage(), e);
            return false;
        }
    }
}
