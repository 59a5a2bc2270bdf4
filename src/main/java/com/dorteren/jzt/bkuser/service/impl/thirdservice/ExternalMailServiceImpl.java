/*
 * MailService implementation that is active only when jzt.bkuser.mailService.enable is "true";
 * MailServiceImpl takes the opposite value, so the property selects between the two. Each Mail is
 * filled with the configured account, password, host, port and username, then handed to the
 * injected JztExternalMailService. sendMail returns the client's RespEntity. sendAsyncMail is
 * @Async, so when async processing is enabled it runs off the caller's thread and the client's
 * response is dropped.
 */
package com.dorteren.jzt.bkuser.service.impl.thirdservice;

import com.dorteren.jzt.bkuser.common.returns.RespEntity;
import com.dorteren.jzt.bkuser.service.MailService;
import com.dorteren.jzt.bkuser.service.client.JztExternalMailService;
import com.dorteren.jzt.bkuser.service.vo.Mail;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(name = "jzt.bkuser.mailService.enable", havingValue = "true")
public class ExternalMailServiceImpl implements MailService {

    private static final Logger log = LoggerFactory.getLogger(ExternalMailServiceImpl.class);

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

    @Resource
    private JztExternalMailService jztExternalMailService;

    static {
        // Sets the JavaMail system property JVM-wide so that long MIME parameters, such as long
        // attachment file names, are not split into RFC 2231 segments.
        System.setProperty("mail.mime.splitlongparameters", "false");
    }

    @Override
    public RespEntity sendMail(Mail mail) {
        log.info("--------调用三方服务发送同步邮件开始---------");
        // initMail changes the caller's Mail in place and overwrites any connection settings it
        // already carried.
        initMail(mail);
        RespEntity respEntity = jztExternalMailService.sendMail(mail);
        log.info("--------调用三方服务发送同步邮件结束---------");
        return respEntity;
    }

    @Async
    @Override
    public void sendAsyncMail(Mail mail) {
        log.info("--------调用三方服务发送异步邮件开始---------");
        initMail(mail);
        // The client's response is not inspected, so any failure it reports goes unseen apart from
        // these log lines.
        jztExternalMailService.sendMail(mail);
        log.info("--------调用三方服务发送异步邮件结束---------");
    }

    private void initMail(Mail mail) {
        mail.setAccount(account);
        mail.setPwd(pwd);
        mail.setHost(host);
        mail.setPort(port);
        mail.setUsername(username);
    }
}
