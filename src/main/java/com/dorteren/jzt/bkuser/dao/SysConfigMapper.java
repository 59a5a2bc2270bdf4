/*
 * MyBatis-Plus mapper giving generic CRUD on SysConfig rows through the inherited BaseMapper
 * methods.
 */
package com.dorteren.jzt.bkuser.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.dorteren.jzt.bkuser.domain.SysConfig;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysConfigMapper extends BaseMapper<SysConfig> {

}
