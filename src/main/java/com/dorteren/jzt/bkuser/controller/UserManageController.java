/*
 * REST endpoints under /jztbkuser/userManage for managing back-office users' roles and passwords.
 * Every endpoint carries @Permission with userManage. All but getUserRoleDetail delegate to
 * BackEndUserManageService; that one goes to BackEndRoleManageService. Results are wrapped in a
 * success RespEntity.
 */
package com.dorteren.jzt.bkuser.controller;

import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.common.returns.RespEntity;
import com.dorteren.jzt.bkuser.domain.SysBkUser;
import com.dorteren.jzt.bkuser.interceptor.Permission;
import com.dorteren.jzt.bkuser.param.requestparam.PermissionPageParam;
import com.dorteren.jzt.bkuser.param.requestparam.SaveUserRoleRequestParam;
import com.dorteren.jzt.bkuser.param.requestparam.UserRoleDetailParam;
import com.dorteren.jzt.bkuser.service.rolemanage.BackEndRoleManageService;
import com.dorteren.jzt.bkuser.service.usermanage.BackEndUserManageService;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 后台用户管理，需持有userManage资源
 */
@RestController
@RequestMapping("/jztbkuser/userManage")
public class UserManageController {

    @Resource
    private BackEndUserManageService userManageService;

    @Resource
    private BackEndRoleManageService roleManageService;

    @Permission(permissionNames = "userManage")
    @PostMapping("/getRolePermissions")
    public RespEntity getRolePermissions(@RequestBody PermissionPageParam param) {
        // PermissionPageParam inherits the paging defaults, so a body without pageNum or pageSize
        // asks for page 1 with 10 rows.
        return new RespEntity(RespCode.SUCCESS, userManageService.getRolePermissions(param));
    }

    @Permission(permissionNames = "userManage")
    @GetMapping("/getUserRoleInfo")
    public RespEntity getUserRoleInfo(@RequestParam("userId") String userId) {
        // userId is a required query parameter naming the user to look up.
        return new RespEntity(RespCode.SUCCESS, userManageService.getUserRoleInfo(userId));
    }

    @Permission(permissionNames = "userManage")
    @PostMapping("/saveOrUpdateUserRole")
    public RespEntity saveOrUpdateUserRole(@RequestBody SaveUserRoleRequestParam param) {
        // The service result becomes the response data.
        return new RespEntity(RespCode.SUCCESS, userManageService.saveOrUpdateUserRole(param));
    }

    @Permission(permissionNames = "userManage")
    @PostMapping("/deleteUserRole")
    public RespEntity deleteUserRole(@RequestParam("userId") String userId) {
        // Only the success code is returned; no data goes back.
        userManageService.deleteUserRole(userId);
        return new RespEntity(RespCode.SUCCESS);
    }

    @Permission(permissionNames = "userManage")
    @PostMapping("/resetUserPassword")
    public RespEntity resetUserPassword(@RequestParam("userId") String userId, HttpServletRequest request, HttpServletResponse response) {
        // Resetting comes first and supplies the user the mail is sent to; if the reset throws, no
        // mail is sent and the client gets no success. The mail call's result is not checked here.
        SysBkUser user = userManageService.resetUserPassword(userId, request, response);
        userManageService.sendResetUserPasswordMail(user);
        return new RespEntity(RespCode.SUCCESS);
    }

    @Permission(permissionNames = "userManage")
    @PostMapping("/getUserRoleDetail")
    public RespEntity getUserRoleDetail(@RequestBody UserRoleDetailParam param) {
        // This is the one endpoint here that is served by the role service.
        return new RespEntity(RespCode.SUCCESS, roleManageService.getUserRoleDetail(param));
    }
}
