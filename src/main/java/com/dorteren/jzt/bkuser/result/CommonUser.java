/*
 * Minimal caller identity of user id, email and account status, with setters that return this for
 * chaining.
 */
package com.dorteren.jzt.bkuser.result;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 当前请求的登录用户
 */
@Data
@Accessors(chain = true)
public class CommonUser {

    private String userId;

    private String email;

    private Integer status;
}
