/*
 * Declares back-end user account operations. These cover lookup by id, email or page, registration
 * by email, login and logout over the servlet request and response, password setting and reset,
 * and token cleanup. Login, logout and both password setters return a RespEntity wrapper instead
 * of plain values.
 */
package com.dorteren.jzt.bkuser.service.user;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.dorteren.jzt.bkuser.common.returns.RespEntity;
import com.dorteren.jzt.bkuser.domain.SysBkUser;
import com.dorteren.jzt.bkuser.param.BackEndLoginParam;
import com.dorteren.jzt.bkuser.param.SetBkUserPasswordParam;
import com.dorteren.jzt.bkuser.param.requestparam.PermissionPageParam;
import com.dorteren.jzt.bkuser.result.BackEndUserInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface UserService {

    SysBkUser getUserByUserId(String userId);

    Page<SysBkUser> getUserByPage(PermissionPageParam permissionPageParam);

    SysBkUser getUserByEmail(String email);

    SysBkUser registerUser(String email);

    String searchUserTypeByEmail(String email);

    /**
     * Takes the servlet response along with the credentials, so login can write to the HTTP
     * response.
     */
    RespEntity login(HttpServletResponse response, BackEndLoginParam backEndLoginParam);

    RespEntity setBkUserPassword(SetBkUserPasswordParam setBkUserPasswordParam);

    RespEntity setBkUserPasswordByEmail(SetBkUserPasswordParam setBkUserPasswordParam);

    BackEndUserInfo getBackEndUserInfo(String userId);

    Boolean deleteUserByUserId(String userId);

    /**
     * Returns a String, whereas BackEndUserManageService.resetUserPassword returns a SysBkUser.
     */
    String resetUserPassWord(String userId);

    RespEntity logout(HttpServletRequest request, HttpServletResponse response);

    /**
     * Takes only a user id and returns nothing, so unlike logout it needs no servlet request or
     * response.
     */
    void cleanUserToken(String userId);
}
