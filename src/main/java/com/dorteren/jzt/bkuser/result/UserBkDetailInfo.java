/*
 * A back-end user's detail: email, creation time, role ids, user type and validity window, with
 * chained setters.
 */
package com.dorteren.jzt.bkuser.result;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class UserBkDetailInfo {

    private String userId;

    private String email;

    private Date createTime;

    private List<String> roleIdList;

    private String userType;

    private Date validStartDate;

    private Date validEndDate;
}
