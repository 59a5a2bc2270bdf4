/*
 * Profile row in sys_bk_user_info linked to the account through userId, holding the real name and
 * avatar URL.
 */
package com.dorteren.jzt.bkuser.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("sys_bk_user_info")
public class SysBkUserInfo {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String userId;

    private String realName;

    private String avatarUrl;

    private Integer deleted;
}
