/*
 * REST endpoints under /jztbkuser/role for listing, viewing, saving and deleting roles and for
 * reading resource trees, each passing straight to BackEndRoleManageService and wrapping the
 * result as success data. Every endpoint except searchRescTreeByUserId carries @Permission with
 * roleManage. That one reads the caller from UserContext instead, so it needs only a logged-in
 * user.
 */
package com.dorteren.jzt.bkuser.controller;

import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.common.returns.RespEntity;
import com.dorteren.jzt.bkuser.interceptor.Permission;
import com.dorteren.jzt.bkuser.param.requestparam.RolePageParam;
import com.dorteren.jzt.bkuser.result.UserContext;
import com.dorteren.jzt.bkuser.service.rolemanage.BackEndRoleManageService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 角色管理，除本人资源树外需持有roleManage资源
 */
@RestController
@RequestMapping("/jztbkuser/role")
public class RoleController {

    @Resource
    private BackEndRoleManageService roleManageService;

    @Permission(permissionNames = "roleManage")
    @PostMapping("/searchRoleList")
    public RespEntity searchRoleList(@RequestBody RolePageParam param) {
        // The paging and filter fields come from the JSON body; the service result is returned as
        // data.
        return new RespEntity(RespCode.SUCCESS, roleManageService.searchRoleList(param));
    }

    @Permission(permissionNames = "roleManage")
    @GetMapping("/searchRescTree")
    public RespEntity searchRescTree() {
        return new RespEntity(RespCode.SUCCESS, roleManageService.searchRescTree());
    }

    @GetMapping("/searchRescTreeByUserId")
    public RespEntity searchRescTreeByUserId() {
        // The user id comes from the request context, not from a parameter, so a caller cannot ask
        // for another user's tree here.
        return new RespEntity(RespCode.SUCCESS, roleManageService.searchRescTreeByUserId(UserContext.getUserContext().getUserId()));
    }

    @Permission(permissionNames = "roleManage")
    @GetMapping("/searchRoleDetail")
    public RespEntity searchRoleDetail(@RequestParam("roleId") String roleId) {
        // roleId is a required query parameter, so a request without it fails binding before the
        // service runs.
        return new RespEntity(RespCode.SUCCESS, roleManageService.searchRoleDetail(roleId));
    }

    /**
     * roleId为空时新建角色，否则改名并替换其资源
     */
    @Permission(permissionNames = "roleManage")
    @PostMapping("/saveRole")
    public RespEntity saveRole(@RequestParam(value = "roleId", required = false) String roleId,
                               @RequestParam("roleName") String roleName,
                               @RequestParam("resourceIds") List<String> resourceIds) {
        // These arrive as request parameters, not JSON. Spring builds the list from repeated
        // resourceIds parameters or a comma-separated value; for example, resourceIds=a,b gives
        // [a, b]. Whatever saveRole returns is sent back as data.
        return new RespEntity(RespCode.SUCCESS, roleManageService.saveRole(roleId, roleName, resourceIds));
    }

    @Permission(permissionNames = "roleManage")
    @PostMapping("/deleteRole")
    public RespEntity deleteRole(@RequestParam("roleId") String roleId) {
        // Whatever deleteRole returns is passed back as data in the success body.
        return new RespEntity(RespCode.SUCCESS, roleManageService.deleteRole(roleId));
    }
}
