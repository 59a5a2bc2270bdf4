/*
 * MyBatis-Plus mapper giving generic CRUD on SysBkUserInfo rows through the methods inherited from
 * BaseMapper.
 */
package com.dorteren.jzt.bkuser.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.dorteren.jzt.bkuser.domain.SysBkUserInfo;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysBkUserInfoMapper extends BaseMapper<SysBkUserInfo> {

}
