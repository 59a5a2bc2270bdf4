/*
 * Row mapped to sys_bk_role; the numeric id is auto-increment, while roleId is the string key that
 * sys_bk_role_resource and sys_bk_user_role rows refer to.
 */
package com.dorteren.jzt.bkuser.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

@Data
@TableName("sys_bk_role")
public class SysBkRole {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String roleId;

    private String roleName;

    private String creator;

    private String modifier;

    private Date createdDate;

    private Integer deleted;
}
