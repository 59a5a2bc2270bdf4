/*
 * Runs user registration with the external mail service turned on and its gateway pointed at a
 * local stub. The test checks that the admin-created user can then log in with the password that
 * was mailed.
 */
package com.dorteren.jzt.bkuser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorteren.jzt.bkuser.service.MailService;
import com.dorteren.jzt.bkuser.service.impl.thirdservice.ExternalMailServiceImpl;
import com.dorteren.jzt.gateway.MailGatewayStub;
import com.sun.net.httpserver.HttpServer;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The discovery client's simple instance list maps the gateway service name to the local stub on
 * port 8189, the same port startGateway uses.
 */
@SpringBootTest(classes = BkUserApplication.class, properties = {"jzt.bkuser.mail.port=3465", "jzt.bkuser.mailService.enable=true",
        "spring.cloud.discovery.client.simple.instances.jzt-external-gateway[0].uri=http://127.0.0.1:8189"})
class GatewayMailTest extends BkUserTestSupport {

    private static HttpServer gateway;

    @Resource
    private MailService mailService;

    // Started once before any test and stopped after all of them, so every test in the class
    // shares the same stub.
    @BeforeAll
    static void startGateway() throws Exception {
        gateway = MailGatewayStub.start(8189);
    }

    @AfterAll
    static void stopGateway() {
        gateway.stop(0);
    }

    @Test
    void registrationMailGoesThroughTheGateway() throws Exception {
        // AopUtils.getTargetClass looks through any Spring proxy, so the check compares the bean's
        // real class; it passes only when the enable property has selected the external
        // implementation.
        assertEquals(ExternalMailServiceImpl.class, AopUtils.getTargetClass(mailService));
        String email = newEmail();
        newUser(adminToken(), email);
        // Passes only if mail sent by way of the gateway still reaches the local SMTP server that
        // mailedPassword reads.
        assertCode("00000", login(email, mailedPassword(email)));
    }
}
