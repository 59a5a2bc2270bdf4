/*
 * Row mapped to sys_bk_password_record that pairs a user id with old and new password values and a
 * creation time; the database generates the id.
 */
package com.dorteren.jzt.bkuser.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

@Data
@TableName("sys_bk_password_record")
public class SysBkPasswordRecord {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String userId;

    private String oldPassword;

    private String newPassword;

    private Date createdTime;
}
