/*
 * Account summary that getBackEndUserInfo returns: email, name and avatar URL.
 */
package com.dorteren.jzt.bkuser.result;

import lombok.Data;

@Data
public class BackEndUserInfo {

    private String email;

    private String name;

    private String avatarUrl;
}
