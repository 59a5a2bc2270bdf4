/*
 * MailService implementation that is used when jzt.bkuser.mailService.enable is "false" or absent;
 * ExternalMailServiceImpl covers "true". Each Mail is filled with the configured account,
 * password, host, port and username, then sent through MailUtil.sendMailSpring. sendMail wraps the
 * boolean result in a RespEntity. sendAsyncMail is @Async, so its result reaches only the log.
 */
package com.dorteren.jzt.bkuser.service.impl.thirdservice;

import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.common.returns.RespEntity;
import com.dorteren.jzt.bkuser.common.utils.MailUtil;
import com.dorteren.jzt.bkuser.service.MailService;
import com.dorteren.jzt.bkuser.service.vo.Mail;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(name = "jzt.bkuser.mailService.enable", havingValue = "false", matchIfMissing = true)
public class MailServiceImpl implements MailService {

    private static final Logger log = LoggerFactory.getLogger(MailServiceImpl.class);

    @Value("${jzt.bkuser.mail.account}")
    private String account;

    @Value("${jzt.bkuser.mail.pwd}")
    private String pwd;

    @Value("${jzt.bkuser.mail.host}")
    private String host;

    @Value("${jzt.bkuser.mail.port}")
    private String port;

    @Value("${jzt.bkuser.mail.username}")
    private String username;

    static {
        // Same JVM-wide JavaMail setting as in the external implementation: long MIME parameters
        // are kept unsplit.
        System.setProperty("mail.mime.splitlongparameters", "false");
    }

    @Override
    public RespEntity sendMail(Mail mail) {
        log.info("--------同步发送邮件开始---------");
        // initMail overwrites the connection settings on the caller's Mail object.
        initMail(mail);
        boolean result = MailUtil.sendMailSpring(mail);
        log.info("--------同步发送邮件结束---------result:{}", result);
        // The response code is SUCCESS even when result is false, so callers must read the boolean
        // payload to detect a failed send.
        return new RespEntity(RespCode.SUCCESS, result);
    }

    @Override
    @Async
    public void sendAsyncMail(Mail mail) {
        log.info("--------异步发送邮件开始---------");
        initMail(mail);
        // A false result here is only logged and never reported back to the caller.
        boolean result = MailUtil.sendMailSpring(mail);
        log.info("--------异步发送邮件结束---------result:{}", result);
    }

    private void initMail(Mail mail) {
        mail.setAccount(account);
        mail.setPwd(pwd);
        mail.setHost(host);
        mail.setPort(port);
        mail.setUsername(username);
    }
}
