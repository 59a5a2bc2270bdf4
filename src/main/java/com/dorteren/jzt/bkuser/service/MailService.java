/*
 * Contract for sending a Mail, either waiting for a RespEntity reply or returning nothing to the
 * caller.
 */
package com.dorteren.jzt.bkuser.service;

import com.dorteren.jzt.bkuser.common.returns.RespEntity;
import com.dorteren.jzt.bkuser.service.vo.Mail;

public interface MailService {

    RespEntity sendMail(Mail mail);

    void sendAsyncMail(Mail mail);
}
