/*
 * MyBatis-Plus mapper for SysBkRole rows with generic CRUD, plus a lookup of the roles assigned to
 * a given user id.
 */
package com.dorteren.jzt.bkuser.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.dorteren.jzt.bkuser.domain.SysBkRole;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface SysBkRoleMapper extends BaseMapper<SysBkRole> {
    List<SysBkRole> getUserRoleListByUserId(@Param("userId") String userId);
}
