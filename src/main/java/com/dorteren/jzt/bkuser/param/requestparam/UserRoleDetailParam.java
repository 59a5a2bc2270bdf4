/*
 * Body for getUserRoleDetail naming the user to look up.
 */
package com.dorteren.jzt.bkuser.param.requestparam;

import lombok.Data;

@Data
public class UserRoleDetailParam {

    private String userId;
}
