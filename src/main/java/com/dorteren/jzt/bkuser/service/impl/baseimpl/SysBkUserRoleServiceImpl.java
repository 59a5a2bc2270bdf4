/*
 * Spring service for SysBkUserRole rows: checks whether one user's role is admin and fetches role
 * rows for a set of user ids, always leaving out rows flagged as deleted.
 */
package com.dorteren.jzt.bkuser.service.impl.baseimpl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.dorteren.jzt.bkuser.common.enums.DelFlagEnum;
import com.dorteren.jzt.bkuser.dao.SysBkUserRoleMapper;
import com.dorteren.jzt.bkuser.domain.SysBkUserRole;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkUserRoleService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class SysBkUserRoleServiceImpl extends ServiceImpl<SysBkUserRoleMapper, SysBkUserRole> implements SysBkUserRoleService {

    @Override
    public Boolean isAdmin(String userId) {

        QueryWrapper<SysBkUserRole> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("user_id",userId).eq("deleted", DelFlagEnum.NORMAL.getCode());

        // With false, getOne does not throw when several rows match and returns the first, so for
        // a user with more than one role only that one row is checked.
        SysBkUserRole userRole = this.getOne(queryWrapper, false);

        if (Objects.isNull(userRole)) {
            return false;
        }

        // The role id is compared with the literal admin; a null role id gives false, not an
        // exception, since equals is called on the literal.
        return  "admin".equals(userRole.getRoleId());

    }
    @Override
    public List<SysBkUserRole> batchQueryUserRoleByUserId(Set<String> userIds) {
        // An empty IN () is no valid SQL: an empty page has no links to look up.
        if (userIds.isEmpty()) {
            return new ArrayList<>();
        }
        QueryWrapper<SysBkUserRole> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode()).in("user_id",userIds);
        return this.baseMapper.selectList(queryWrapper);
    }
}
