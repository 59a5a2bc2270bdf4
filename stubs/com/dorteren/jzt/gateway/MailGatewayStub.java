/*
 * Stand-in for the maker's external gateway (service jzt-external-gateway), which can't be had here.
 * A small HTTP server with only the endpoint the Feign client JztExternalMailService calls:
 * POST /mail/sendSmtpMail takes the Mail JSON and sends it over SMTP to the host, port and account
 * the Mail carries, answering RespEntity JSON: code 00000 and true when sent, 10000 and false when not.
 * Start: mvn -q compile exec:java -Dexec.mainClass=com.dorteren.jzt.gateway.MailGatewayStub [-Dexec.args=PORT]
 */
package com.dorteren.jzt.gateway;

import com.alibaba.fastjson.JSON;
import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.common.returns.RespEntity;
import com.dorteren.jzt.bkuser.common.utils.MailUtil;
import com.dorteren.jzt.bkuser.service.vo.Mail;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailGatewayStub {

    private static final Logger log = LoggerFactory.getLogger(MailGatewayStub.class);

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mail/sendSmtpMail", exchange -> {
            Mail mail = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Mail.class);
            log.info("sendSmtpMail to {} via {}:{}", mail.getToList(), mail.getHost(), mail.getPort());
            boolean sent = MailUtil.sendMailSpring(mail);
            RespEntity resp = sent ? new RespEntity(RespCode.SUCCESS, true) : new RespEntity(RespCode.SERVER_ERROR, false);
            byte[] body = JSON.toJSONString(resp).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        log.info("mail gateway stand-in listening on 127.0.0.1:{}", port);
        return server;
    }
}
