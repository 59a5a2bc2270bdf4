/*
 * Calls the mapper queries that join users, roles and resources directly, skipping the HTTP layer
 * and the services. Links are soft-deleted by setting deleted to 1 straight through the mappers,
 * and the queries must then leave those links out while keeping the rest.
 */
package com.dorteren.jzt.bkuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.dorteren.jzt.bkuser.dao.SysBkResourceMapper;
import com.dorteren.jzt.bkuser.dao.SysBkRoleMapper;
import com.dorteren.jzt.bkuser.dao.SysBkRoleResourceMapper;
import com.dorteren.jzt.bkuser.dao.SysBkUserRoleMapper;
import com.dorteren.jzt.bkuser.domain.SysBkResource;
import com.dorteren.jzt.bkuser.domain.SysBkRole;
import com.dorteren.jzt.bkuser.domain.SysBkRoleResource;
import com.dorteren.jzt.bkuser.domain.SysBkUserRole;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

class MapperQueryTest extends BkUserTestSupport {

    @Resource
    private SysBkRoleMapper roleMapper;

    @Resource
    private SysBkResourceMapper resourceMapper;

    @Resource
    private SysBkRoleResourceMapper roleResourceMapper;

    @Resource
    private SysBkUserRoleMapper userRoleMapper;

    @Test
    void rolesAndResourcesOfAUserLeaveOutDeletedLinks() throws Exception {
        String admin = adminToken();
        // One role holds two resources and the other holds one, and the user holds both roles.
        String kept = newRole(admin, "roleManage", "userManage");
        String dropped = newRole(admin, "roleManage");
        String userId = newUser(admin, newEmail(), kept, dropped);

        List<SysBkResource> resources = resourceMapper.selectResourcesByUserId(userId);
        // Two resources, not three: roleManage comes through both roles but is counted once, so
        // the query de-duplicates.
        assertEquals(2, resources.size());
        assertEquals(2, roleMapper.getUserRoleListByUserId(userId).size());

        // Soft-deletes one user-role link and one role-resource link directly through the mappers,
        // with no service involved.
        userRoleMapper.update(null, new UpdateWrapper<SysBkUserRole>().set("deleted", 1).eq("user_id", userId).eq("role_id", dropped));
        roleResourceMapper.update(null, new UpdateWrapper<SysBkRoleResource>().set("deleted", 1).eq("role_id", kept).eq("resource_id", "userManage"));

        List<String> roleIds = roleMapper.getUserRoleListByUserId(userId).stream().map(SysBkRole::getRoleId).collect(Collectors.toList());
        assertEquals(List.of(kept), roleIds);
        List<String> resourceIds = resourceMapper.selectResourcesByUserId(userId).stream().map(SysBkResource::getResourceId).collect(Collectors.toList());
        // Only roleManage is left, because userManage lost its link on the kept role and the
        // dropped role no longer counts.
        assertEquals(List.of("roleManage"), resourceIds);

        // Soft-deleting every role link of the user empties both lookups.
        userRoleMapper.update(null, new UpdateWrapper<SysBkUserRole>().set("deleted", 1).eq("user_id", userId));
        assertTrue(roleMapper.getUserRoleListByUserId(userId).isEmpty());
        assertTrue(resourceMapper.selectResourcesByUserId(userId).isEmpty());
    }
}
