/*
 * Spring service for SysBkRole rows that lists every role not flagged as deleted.
 */
package com.dorteren.jzt.bkuser.service.impl.baseimpl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.dorteren.jzt.bkuser.common.enums.DelFlagEnum;
import com.dorteren.jzt.bkuser.dao.SysBkRoleMapper;
import com.dorteren.jzt.bkuser.domain.SysBkRole;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkRoleService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SysBkRoleServiceImpl extends ServiceImpl<SysBkRoleMapper, SysBkRole> implements SysBkRoleService {

    @Override
    public List<SysBkRole> queryAllRoleList() {
        QueryWrapper<SysBkRole> queryWrapper = new QueryWrapper<>();
        // The soft-delete flag is the only filter, so every role whose deleted column holds the
        // NORMAL code is returned, with no ORDER BY set.
        queryWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode());
        return this.baseMapper.selectList(queryWrapper);
    }
}
