/*
 * MyBatis-Plus mapper for SysBkUser rows, adding a query that returns all users and a killToken
 * statement keyed by user id.
 */
package com.dorteren.jzt.bkuser.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.dorteren.jzt.bkuser.domain.SysBkUser;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysBkUserMapper extends BaseMapper<SysBkUser> {
    List<SysBkUser> getAll();

    void killToken(String userId);
}
