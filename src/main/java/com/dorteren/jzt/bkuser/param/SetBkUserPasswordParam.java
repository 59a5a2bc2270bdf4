/*
 * Request body shared by both password-change endpoints: identity, captcha text, and the old and
 * new passwords.
 */
package com.dorteren.jzt.bkuser.param;

import lombok.Data;

@Data
public class SetBkUserPasswordParam {

    private String userId;

    private String email;

    private String verifyCode;

    private String oldPassword;

    private String newPassword;
}
