/*
 * Spring service for SysBkRoleResource rows that lists the rows of one role, leaving out rows
 * flagged as deleted.
 */
package com.dorteren.jzt.bkuser.service.impl.baseimpl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.dorteren.jzt.bkuser.common.enums.DelFlagEnum;
import com.dorteren.jzt.bkuser.dao.SysBkRoleResourceMapper;
import com.dorteren.jzt.bkuser.domain.SysBkRoleResource;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkRoleResourceService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SysBkRoleResourceServiceImpl extends ServiceImpl<SysBkRoleResourceMapper, SysBkRoleResource> implements SysBkRoleResourceService {

    @Override
    public List<SysBkRoleResource> selectRoleResourceListByRoleId(String roleId) {
        QueryWrapper<SysBkRoleResource> queryWrapper = new QueryWrapper<>();
        // Both conditions join with AND, so only rows of this role whose deleted column holds the
        // NORMAL code match; when none match, selectList gives an empty list.
        queryWrapper.eq("role_id",roleId).eq("deleted", DelFlagEnum.NORMAL.getCode());
        return this.baseMapper.selectList(queryWrapper);
    }
}
