/*
 * Row mapped to sys_bk_resource with a database-generated id, a separate string resourceId, a
 * parentId and a Double orderNum; chained setters return this, so a row can be filled in one
 * expression.
 */
package com.dorteren.jzt.bkuser.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@TableName("sys_bk_resource")
public class SysBkResource {

    @TableId(type = IdType.AUTO)
    private Long id;

    private String resourceId;

    private String resourceName;

    private String parentId;

    private Double orderNum;

    private Long type;

    private Integer visible;

    private String creator;

    private String modifier;

    private Integer deleted;
}
