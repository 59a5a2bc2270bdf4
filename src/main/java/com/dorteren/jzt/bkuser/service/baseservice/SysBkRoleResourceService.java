/*
 * MyBatis-Plus service for SysBkRoleResource rows, adding a lookup of the rows that belong to one
 * role id.
 */
package com.dorteren.jzt.bkuser.service.baseservice;

import com.baomidou.mybatisplus.extension.service.IService;
import com.dorteren.jzt.bkuser.domain.SysBkRoleResource;

import java.util.List;

public interface SysBkRoleResourceService extends IService<SysBkRoleResource> {

    List<SysBkRoleResource> selectRoleResourceListByRoleId(String roleId);
}
