/*
 * MyBatis-Plus service for SysBkRole rows, adding a query for the full role list.
 */
package com.dorteren.jzt.bkuser.service.baseservice;

import com.baomidou.mybatisplus.extension.service.IService;
import com.dorteren.jzt.bkuser.domain.SysBkRole;

import java.util.List;

public interface SysBkRoleService extends IService<SysBkRole> {

    List<SysBkRole> queryAllRoleList();
}
