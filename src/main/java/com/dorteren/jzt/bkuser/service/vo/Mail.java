/*
 * Settings and content for sending one mail: server account, host and port, recipients, subject
 * and body.
 */
package com.dorteren.jzt.bkuser.service.vo;

import java.util.List;

import lombok.Data;

@Data
public class Mail {

    private String account;

    private String pwd;

    private String host;

    private String port;

    private String username;

    private List<String> toList;

    private String subject;

    private String mailBody;
}
