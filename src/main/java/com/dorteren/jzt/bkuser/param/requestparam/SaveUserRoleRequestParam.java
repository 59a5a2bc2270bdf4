/*
 * Body for saving a user's roles: the user's id and email, the role ids, the user type and a
 * validity date range.
 */
package com.dorteren.jzt.bkuser.param.requestparam;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class SaveUserRoleRequestParam {

    private String userId;

    private String email;

    private List<String> roleIds;

    private String userType;

    private Date validStartDate;

    private Date validEndDate;
}
