/*
 * MyBatis-Plus mapper for SysBkResource rows, adding a query that returns the resources linked to
 * one user id.
 */
package com.dorteren.jzt.bkuser.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.dorteren.jzt.bkuser.domain.SysBkResource;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysBkResourceMapper extends BaseMapper<SysBkResource> {
    List<SysBkResource> selectResourcesByUserId(String userId);
}
