/*
 * Row mapped to sys_bk_user with the login email, the password and salt columns, status, token,
 * user type and a validity window from validStartDate to validEndDate; userId is the string key
 * that the role and info tables use.
 */
package com.dorteren.jzt.bkuser.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

@Data
@TableName("sys_bk_user")
public class SysBkUser {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String userId;

    private String email;

    private String password;

    private String salt;

    private Integer status;

    private String token;

    private String userType;

    private Date validStartDate;

    private Date validEndDate;

    private Date createdDate;

    private String creator;

    private String modifier;

    private Integer deleted;
}
