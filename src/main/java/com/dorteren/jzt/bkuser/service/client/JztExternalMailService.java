/*
 * Feign client that posts Mail objects as JSON bodies to endpoints of the jzt-external-gateway
 * service; the bean is created only when jzt.bkuser.mailService.enable is set to true.
 */
package com.dorteren.jzt.bkuser.service.client;

import com.dorteren.jzt.bkuser.common.returns.RespEntity;
import com.dorteren.jzt.bkuser.service.vo.Mail;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(value = "jzt-external-gateway")
@ConditionalOnProperty(name = "jzt.bkuser.mailService.enable", havingValue = "true")
public interface JztExternalMailService {

    @PostMapping("mail/sendSmtpMail")
    RespEntity sendMail(@RequestBody Mail mail);

    /**
     * Void return: the caller gets no reply body, only an exception if the call fails.
     */
    @PostMapping("mail/sendAsyncMail")
    void sendAsyncMail(@RequestBody Mail mail);


    @PostMapping("mail/sendExchangeMail")
    RespEntity sendExchangeMail(@RequestBody Mail mail);

    @PostMapping("mail/sendAsyncExchangeMail")
    void sendAsyncExchangeMail(@RequestBody Mail mail);
}
