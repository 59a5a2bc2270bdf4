/*
 * MyBatis-Plus service for SysBkUserRole rows, adding an admin check for one user and a batch
 * lookup by many user ids.
 */
package com.dorteren.jzt.bkuser.service.baseservice;

import com.baomidou.mybatisplus.extension.service.IService;
import com.dorteren.jzt.bkuser.domain.SysBkUserRole;

import java.util.List;
import java.util.Set;

public interface SysBkUserRoleService extends IService<SysBkUserRole> {

    Boolean isAdmin(String userId);

    List<SysBkUserRole> batchQueryUserRoleByUserId(Set<String> userIds);
}
