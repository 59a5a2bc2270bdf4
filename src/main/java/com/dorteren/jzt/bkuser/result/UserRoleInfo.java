/*
 * A user's id, email, insert time and the ids of the roles it holds.
 */
package com.dorteren.jzt.bkuser.result;

import java.util.List;

import lombok.Data;

@Data
public class UserRoleInfo {

    private String userId;

    private String email;

    private String insertTime;

    private List<String> roleIds;
}
