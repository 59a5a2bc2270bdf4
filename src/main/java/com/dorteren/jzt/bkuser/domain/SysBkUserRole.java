/*
 * Join row in sys_bk_user_role linking one userId to one roleId, so a user with several roles has
 * one row for each.
 */
package com.dorteren.jzt.bkuser.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("sys_bk_user_role")
public class SysBkUserRole {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String userId;

    private String roleId;

    private String creator;

    private String modifier;

    private Integer deleted;
}
