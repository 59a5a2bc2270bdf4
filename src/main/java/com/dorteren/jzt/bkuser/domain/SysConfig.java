/*
 * Key-value row from sys_config, read by paramKey; the password rule endpoint reads REGEX_PASSWORD
 * through it.
 */
package com.dorteren.jzt.bkuser.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

@Data
@TableName("sys_config")
public class SysConfig {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String paramKey;

    private String paramValue;

    private Integer status;
}
