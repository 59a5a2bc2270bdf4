/*
 * Declares back-end user administration: paged permission listing, loading a user's role
 * assignment data, saving user and roles together or separately, deletion, password reset, and
 * notification mail. saveUserRole declares a checked Exception, while saveOrUpdateUserRole returns
 * a String and updateUserRole returns a boolean.
 */
package com.dorteren.jzt.bkuser.service.usermanage;

import com.dorteren.jzt.bkuser.domain.SysBkUser;
import com.dorteren.jzt.bkuser.param.requestparam.PermissionPageParam;
import com.dorteren.jzt.bkuser.param.requestparam.SaveUserRoleRequestParam;
import com.dorteren.jzt.bkuser.result.PageResult;
import com.dorteren.jzt.bkuser.result.UserRoleInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @program: bkuser-center
 * @description: 后台用户管理模块
 */
public interface BackEndUserManageService {

    /**
     * 分页查询
     * @return {PageResult}
     */
    PageResult getRolePermissions(PermissionPageParam permissionPageParam);

    /**
     * 用户授权角色时，加载数据
     * @return {UserRoleInfo}
     */
    UserRoleInfo getUserRoleInfo(String userId);

    /**
     * 保存/修改用户角色（重置密码）
     */
    SysBkUser saveUserRole(SaveUserRoleRequestParam saveUserRoleRequestParam) throws Exception;

    /**
     * 保存用户角色，仅保存用户
     */
    String saveOrUpdateUserRole(SaveUserRoleRequestParam saveUserRoleRequestParam);

    /**
     * 保存用户角色，仅保存角色
     */
    boolean updateUserRole(SaveUserRoleRequestParam saveUserRoleRequestParam);

    /**
     * 根据用户id删除用户
     */
    void deleteUserRole(String userId);

    /**
     * 重置后台用户密码
     */
    SysBkUser resetUserPassword(String userId, HttpServletRequest request, HttpServletResponse response);

    /**
     * Takes a SysBkUser, such as the one resetUserPassword returns, and returns nothing.
     */
    void sendResetUserPasswordMail(SysBkUser user);

    /**
     * Counterpart for registration mail, and it also takes a SysBkUser, such as the one
     * saveUserRole returns.
     */
    void sendRegisterUserMail(SysBkUser user);
}
