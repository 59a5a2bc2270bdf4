/*
 * Declares resource and permission operations for role authorization. Queries return
 * ResultResource lists covering all resources, usable ones, or those tied to a user id, and
 * per-role lookups return a RoleInfo. The role-linking writes report a boolean, and hasResourceId
 * and checkResources let callers check ids before passing them to batchSaveRoleResource or
 * updateResource.
 */
package com.dorteren.jzt.bkuser.service.permission;

import com.dorteren.jzt.bkuser.domain.SysBkResource;
import com.dorteren.jzt.bkuser.result.ResultResource;
import com.dorteren.jzt.bkuser.result.RoleInfo;

import java.util.List;

/**
 * checkResourceNameUnique scopes its name check by parentId and returns a SysBkResource instead of
 * a boolean. invisibleResourceByResId and insertResource take no arguments and return numbers.
 */
public interface ResourceService {
    /**
     * 获取用户权限
     */
    List<ResultResource> selectResourceAll();

    /**
     * 通过用户查询角色获取用户资源
     */
    List<ResultResource> selectResourceAllByUserId(String userId);

    /**
     * 所有可用的资源
     */
    List<ResultResource> selectResourceNormalAll();

    /**
     * 前端展示权限树时使用
     */
    List<ResultResource> selectResourceByUserId(String userId);

    /**
     * 查询当前用户的权限,并以权限树的结构展示
     */
    List<ResultResource> selectResourcesByUserId();

    /**
     * 前端选中角色时获取已授权的权限
     */
    RoleInfo selectResourcesByRoleId(String roleId);

    /**
     * 根据角色id删除该角色的权限
     */
    boolean deleteRoleResourceByRoleId(String roleId);

    /**
     *将禁用的可见性变为不可见
     */
    Integer invisibleResourceByResId();

    /**
     * 全量录入
     */
    int insertResource();

    /**
     * 角色授权时用
     */
    boolean updateResource(String roleId, String roleName, List<String> resourceIds);

    /**
     * 校验资源授权名称是否唯一
     */
    SysBkResource checkResourceNameUnique(String resourceName, String parentId);

    /**
     * 分配角色权限
     */
    boolean batchSaveRoleResource(String roleId, List<String> resourceIds);

    /**
     * 判断资源是否存在
     */
    boolean hasResourceId(String id);

    /**
     * 判断资源是否都存在
     */
    boolean checkResources(List<String> resourceIds);
}
