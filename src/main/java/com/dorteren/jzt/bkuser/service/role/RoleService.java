/*
 * Declares role lookups and role maintenance over SysBkRole, along with the links between users
 * and roles. Roles are found by user id, by a MyBatis-Plus QueryWrapper, by role id, or as a page
 * filtered by name and creator. Helper methods then turn a fetched role list into plain names or
 * ids.
 */
package com.dorteren.jzt.bkuser.service.role;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.dorteren.jzt.bkuser.domain.SysBkRole;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface RoleService {

    /**
     * Returns role entities for one user, and getRoleNameList or getRoleIdList reduce that list to
     * strings.
     */
    List<SysBkRole> getUserRoleListByUserId(String userId);

    // 根据userId批量获取用户角色名称集合
    Map<String, List<String>> batchQueryRoleNamesByUserIds(Set<String> userIdSet);

    /**
     *角色分页
     */
    Page<SysBkRole> getRoleByPage(int pageNum, int pageSize, String roleName, String creator);

    List<SysBkRole> getAllUserRole();

    /**
     * Accepts any QueryWrapper condition, so the caller decides the filtering entirely.
     */
    List<SysBkRole> getUserRoleList(QueryWrapper<SysBkRole> queryWrapper);

    List<String> getRoleNameList(List<SysBkRole> list);

    List<String> getRoleIdList(List<SysBkRole> list);

    /**
     * Links one user to several role ids in a single call, and deleteUserRoleByUserId removes
     * links by the same user id.
     */
    boolean insertBatchUserRole(String userId, List<String> roleIds);

    boolean deleteUserRoleByUserId(String userId);

    SysBkRole selectRoleByRoleId(String roleId);

    /**
     * Checks by role name alone, while hasRoleId checks by id.
     */
    boolean checkRoleNameExists(String roleName);

    /**
     * Pairs with checkRoleNameExists for checks before saveRoleByRoleId or deletedRoleByRoleId.
     */
    boolean hasRoleId(String roleId);

    // 新增角色
    String saveRole(String roleName);

    // 修改角色
    boolean saveRoleByRoleId(String roleName, String roleId);

    // 删除角色
    boolean deletedRoleByRoleId(String roleId);

    // 判断是否admin
    boolean isAdmin(String roleId);

    /**
     * Checked apart from isAdmin; both take a role id, not a user id.
     */
    boolean isDeveloper(String roleId);
}
