/*
 * Login request body: email, password, captcha text and includeResources.
 */
package com.dorteren.jzt.bkuser.param;

import lombok.Data;

@Data
public class BackEndLoginParam {

    private String email;

    private String password;

    private String verifyCode;

    private String includeResources;
}
