/*
 * Back-office role administration: it pages through roles, returns resource trees (all of them, or
 * a user's), reads a role's detail, creates or updates a role with its resource ids, deletes a
 * role with its resource links, and builds a user's detail with role ids. The work is delegated to
 * the injected user, role and resource services. saveRole and deleteRole run in one transaction
 * that rolls back on any exception, so a BusinessException thrown after a partial write undoes
 * that write. Both write paths refuse "admin", but they test it differently.
 */
package com.dorteren.jzt.bkuser.service.impl.rolemanage;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.dorteren.jzt.bkuser.common.enums.DelFlagEnum;
import com.dorteren.jzt.bkuser.common.exception.BusinessException;
import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.common.utils.CopyUtil;
import com.dorteren.jzt.bkuser.common.utils.SensitiveAesUtil;
import com.dorteren.jzt.bkuser.domain.SysBkRole;
import com.dorteren.jzt.bkuser.domain.SysBkUser;
import com.dorteren.jzt.bkuser.param.requestparam.RolePageParam;
import com.dorteren.jzt.bkuser.param.requestparam.UserRoleDetailParam;
import com.dorteren.jzt.bkuser.result.PageResult;
import com.dorteren.jzt.bkuser.result.ResultResource;
import com.dorteren.jzt.bkuser.result.RoleInfo;
import com.dorteren.jzt.bkuser.result.RoleResult;
import com.dorteren.jzt.bkuser.result.UserBkDetailInfo;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkUserService;
import com.dorteren.jzt.bkuser.service.permission.ResourceService;
import com.dorteren.jzt.bkuser.service.role.RoleService;
import com.dorteren.jzt.bkuser.service.rolemanage.BackEndRoleManageService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BackEndRoleManageServiceImpl  implements BackEndRoleManageService {

    private static final Logger log = LoggerFactory.getLogger(BackEndRoleManageServiceImpl.class);

    @Resource
    private SysBkUserService bkUserService;

    @Resource
    private RoleService roleService;

    @Resource
    private ResourceService resourceService;

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public PageResult searchRoleList(RolePageParam rolePageParam) {
        Integer pageSize = rolePageParam.getPageSize();
        Integer pageNum = rolePageParam.getPageNum();
        String roleName = rolePageParam.getRoleName();
        String creator = rolePageParam.getCreator();
        // pageNum and pageSize are passed through unchecked, together with the optional name and
        // creator filters.
        Page<SysBkRole> page = roleService.getRoleByPage(pageNum, pageSize, roleName, creator);
        List<SysBkRole> bkRoleList = page.getRecords();
        // Each SysBkRole record is copied into a RoleResult, and the original page object goes
        // into PageResult along with the converted list.
        List<RoleResult> roleList = CopyUtil.listToList(bkRoleList,RoleResult.class);
        return new PageResult(page,roleList);
    }

    @Override
    public List<ResultResource> searchRescTree() {
        return resourceService.selectResourceNormalAll();
    }

    @Override
    public List<ResultResource> searchRescTreeByUserId(String userId) {
        QueryWrapper<SysBkUser> queryWrapper = new QueryWrapper<>();
        // Only a row whose deleted column equals the NORMAL code counts as an existing user.
        queryWrapper.eq("user_id", userId).eq("deleted", DelFlagEnum.NORMAL.getCode());
        // With false as the second argument, getOne does not throw when several rows match; it
        // returns one of them instead.
        SysBkUser bkUser = bkUserService.getOne(queryWrapper, false);
        // A null user counts as empty, so a deleted or unknown user gets USER_NOT_FOUND instead of
        // an empty tree.
        if (ObjectUtils.isEmpty(bkUser)) {
            throw new BusinessException(RespCode.USER_NOT_FOUND);
        }
        return resourceService.selectResourceByUserId(userId);
    }

    //查找角色详情
    @Override
    public RoleInfo searchRoleDetail(String roleId) {
        return resourceService.selectResourcesByRoleId(roleId);
    }
    //保存角色
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean saveRole(String roleId,String roleName,List<String> rescIds) {
        // Exact, case-sensitive match on the name, so "admin" is rejected but "Admin" passes.
        if ("admin".equals(roleName)) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "admin不能添加");
        }
        // A substring test on the id, so for example "superadmin" or "admin_2" is rejected on both
        // the update and insert paths.
        if (ObjectUtils.isNotEmpty(roleId) && roleId.contains("admin")) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "admin不能添加");
        }
        // Resource ids are validated before any write happens, for updates and inserts alike.
        boolean checkResources = resourceService.checkResources(rescIds);
        if (!checkResources) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "rescIds传入错误");
        }
        String dbRoleId;
        //修改
        if (!(ObjectUtils.isEmpty(roleId) || "".equals(roleId))) {
            // The resource service's result is returned as is, without the duplicate-name check
            // that the insert path makes.
            return resourceService.updateResource(roleId, roleName, rescIds);
            //插入
        }else {
            //校验角色名
            boolean has = roleService.checkRoleNameExists(roleName);
            // An existing role name aborts the insert before any row is written.
            if (has) {
                throw new BusinessException(RespCode.PARAMETERS_ERROR, "角色已存在");
            }
            //自动生成roleId
            dbRoleId = roleService.saveRole(roleName);
            // An empty generated id throws, so no resource links are saved for a role that has no
            // id.
            if (ObjectUtils.isEmpty(dbRoleId)) {
                throw new BusinessException(RespCode.PARAMETERS_ERROR, "插入角色:" + roleName + "失败,请重试其他的");
            }
            // A false result throws, so the new role row rolls back as well.
            boolean insertRoleFlag = resourceService.batchSaveRoleResource(dbRoleId, rescIds);
            if (insertRoleFlag) {
                log.info("新增用户成功:role:{}",dbRoleId);
            } else {
                throw new BusinessException(RespCode.SERVER_ERROR);
            }
            // This is always true here, because a false flag already threw above.
            return insertRoleFlag;
        }
    }

    //删除角色
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean deleteRole(String roleId) {
        // Only the exact id "admin" is protected here, unlike the substring test in saveRole.
        if ("admin".equals(roleId)) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "admin不能被删除");
        }
        // An unknown role id is rejected before anything is deleted.
        boolean hasRoleId = roleService.hasRoleId(roleId);
        if (!hasRoleId) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR,"传入roleId:"+roleId+"错误,无法删除");
        }
        // Resource links are removed before the role row. If either delete reports false, the
        // method throws SERVER_ERROR and the transaction undoes the earlier delete.
        boolean deleteRoleResource = resourceService.deleteRoleResourceByRoleId(roleId);
        if (!deleteRoleResource) {
            log.error("错误:无法删除该"+roleId+"下的resource");
            throw new BusinessException(RespCode.SERVER_ERROR);
        }
        boolean deletedRole = roleService.deletedRoleByRoleId(roleId);
        if (! deletedRole) {
            log.error("错误:无法删除该"+roleId+"的角色");
            throw new BusinessException(RespCode.SERVER_ERROR);
        }
        // This is reached only when both deletes reported true.
        return true;
    }

    @Override
    public UserBkDetailInfo getUserRoleDetail(UserRoleDetailParam userRoleDetailParam) {
        UserBkDetailInfo userBkDetailInfo = new UserBkDetailInfo();
        SysBkUser sysBkUser = bkUserService.getUserByUserId(userRoleDetailParam.getUserId());
        // The stored email is decrypted with SensitiveAesUtil before it is returned, and the
        // userId comes from the request parameter rather than from the row.
        userBkDetailInfo.setEmail(SensitiveAesUtil.decrypt(sysBkUser.getEmail()))
                .setCreateTime(sysBkUser.getCreatedDate())
                .setUserId(userRoleDetailParam.getUserId());
        List<SysBkRole> userRoleListByUserId = roleService.getUserRoleListByUserId(userRoleDetailParam.getUserId());
        List<String> roleList = new ArrayList<>();
        // Roles are reduced to their ids, in the order the role service returns them.
        for(SysBkRole sysBkRole : userRoleListByUserId) {
            roleList.add(sysBkRole.getRoleId());
        }
        userBkDetailInfo.setRoleIdList(roleList);
        userBkDetailInfo.setUserType(sysBkUser.getUserType());
        userBkDetailInfo.setValidStartDate(sysBkUser.getValidStartDate());
        userBkDetailInfo.setValidEndDate(sysBkUser.getValidEndDate());
        return userBkDetailInfo;
    }


}
