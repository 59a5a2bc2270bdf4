/*
 * Declares the operations behind back-end role management: a paged role list built from a
 * RolePageParam, resource trees for everything or for one user, one role's details, and save and
 * delete. saveRole takes an id, a name and resource ids together, so one call covers both creating
 * and updating. Results use Boolean objects rather than primitives.
 */
package com.dorteren.jzt.bkuser.service.rolemanage;

import com.dorteren.jzt.bkuser.param.requestparam.RolePageParam;
import com.dorteren.jzt.bkuser.param.requestparam.UserRoleDetailParam;
import com.dorteren.jzt.bkuser.result.PageResult;
import com.dorteren.jzt.bkuser.result.ResultResource;
import com.dorteren.jzt.bkuser.result.RoleInfo;
import com.dorteren.jzt.bkuser.result.UserBkDetailInfo;

import java.util.List;

/**
 * 后台角色管理模块
 */
public interface BackEndRoleManageService {

    /**
     * 查询所有角色列表
     * @return {Object}
     */
    PageResult searchRoleList(RolePageParam rolePageParam);

    /**
     * 查诩所有角色权限资源接口
     * @return {Array}
     */
    List<ResultResource> searchRescTree();

    /**
     * 查询当前用户下角色列表接口
     * @return {Array}
     */
    List<ResultResource> searchRescTreeByUserId(String userId);

    /**
     * 查看当前角色的权限资源
     * @return {Object}
     */
    RoleInfo searchRoleDetail(String roleId);

    /**
     * 新增/修改角色
     * @return {Object}
     */
    Boolean saveRole(String roleId, String roleName, List<String> resourceIds);

    /**
     * 删除角色
     * @return {Object}
     */
    Boolean deleteRole(String roleId);


    /**
     * Builds a UserBkDetailInfo from a UserRoleDetailParam, combining user and role detail in one
     * result.
     */
    UserBkDetailInfo getUserRoleDetail(UserRoleDetailParam userRoleDetailParam);
}
