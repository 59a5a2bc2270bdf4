/*
 * Role paging query that adds role-name and creator filters to the inherited paging fields.
 */
package com.dorteren.jzt.bkuser.param.requestparam;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Unknown JSON properties are ignored instead of failing deserialization.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RolePageParam extends PageRequestParam {
    /**
     * 角色名称
     */
    private String roleName;
    /**
     * 创建人
     */
    private String creator;
}
