/*
 * Reads and maintains roles and user-role links, deleting by setting the deleted flag rather than
 * removing rows. Most lookups filter on a live deleted flag and use getOne in its non-throwing
 * form, so several matching rows yield the first one instead of an error. Writes stamp creator or
 * modifier with the current user id from UserContext. Admin status is tied to the role id "admin",
 * which paging hides, while developer status is tied to the role name.
 */
package com.dorteren.jzt.bkuser.service.impl.role;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.base.Strings;
import com.dorteren.jzt.bkuser.common.enums.DelFlagEnum;
import com.dorteren.jzt.bkuser.common.utils.StringUtil;
import com.dorteren.jzt.bkuser.dao.SysBkRoleMapper;
import com.dorteren.jzt.bkuser.domain.SysBkRole;
import com.dorteren.jzt.bkuser.domain.SysBkUserRole;
import com.dorteren.jzt.bkuser.result.UserContext;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkRoleService;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkUserRoleService;
import com.dorteren.jzt.bkuser.service.role.RoleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class RoleServiceImpl implements RoleService {
    @Resource
    private SysBkRoleMapper bkRoleMapper;
    @Resource
    private SysBkRoleService bkRoleService;
    @Resource
    private SysBkUserRoleService userRoleService;

    @Override
    public List<SysBkRole> getUserRoleListByUserId(String userId) {
        return bkRoleMapper.getUserRoleListByUserId(userId);
    }

    @Override
    public Map<String, List<String>> batchQueryRoleNamesByUserIds(Set<String> userIds) {
        Map<String, List<String>> userRoleNames = new HashMap< >();

        // 用户角色列表
        List<SysBkUserRole> userRoleList = userRoleService.batchQueryUserRoleByUserId(userIds);
        // User-role rows are grouped by user id and all roles are loaded once, so the work is two
        // queries however many users are asked for. Users with no rows are left out of the map
        // rather than mapped to an empty list.
        Map<String, List<SysBkUserRole>> userRoleMap = userRoleList.stream()
                .collect(Collectors.groupingBy(SysBkUserRole::getUserId));

        // 角色列表
        List<SysBkRole> allRoles = bkRoleService.queryAllRoleList();
        for (String userId : userIds) {
            List<SysBkUserRole> userIdRoles = userRoleMap.get(userId);
            if (CollectionUtils.isEmpty(userIdRoles)) {
                continue;
            }

            // 角色id
            Set<String> roleIds = userIdRoles.stream().map(SysBkUserRole::getRoleId).collect(Collectors.toSet());
            // Names follow the order of allRoles, not the user's rows, and role ids with no match
            // in allRoles are dropped: a user holding r1 and r2, with allRoles [r2, r1, r3], gets
            // [r2's name, r1's name].
            List<SysBkRole> bkRoleList = allRoles.stream()
                    .filter(role -> roleIds.contains(role.getRoleId()))
                    .collect(Collectors.toList());

            List<String> roleNames = bkRoleList.stream().map(SysBkRole::getRoleName).collect(Collectors.toList());
            userRoleNames.put(userId, roleNames);
        }
        return userRoleNames;
    }

    /**
     * 分页查询接口
     * @param pageNum 当前页数
     * @param pageSize 分页的大小
     * @param roleName 角色名或角色id
     * @param creator 创建者
     * @return Page<SysBkRole>
     */
    @Override
    public Page<SysBkRole> getRoleByPage(int pageNum, int pageSize, String roleName, String creator) {

        // 分页插件:设置分页参数
        Page<SysBkRole> page = new Page<SysBkRole>(pageNum, pageSize);
        // Descending created_date is set both on the page and in the wrapper in each branch;
        // page() below fills this same object with its records and total, and that object is what
        // is returned.
        page.setDesc("created_date");

        // 封装查询条件
        QueryWrapper<SysBkRole> queryWrapper = new QueryWrapper< >();
        // Both branches exclude deleted roles and the fixed admin role, and an empty creator adds
        // no creator filter.
        if (ObjectUtils.isEmpty(roleName)) {
            // 查询所有数据
            if (!Strings.isNullOrEmpty(creator)) {
                queryWrapper.eq("creator", creator);
            }
            queryWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode())
                    .ne("role_id","admin")
                    .orderByDesc("created_date");
            bkRoleService.page(page, queryWrapper);

        } else {// 指定查询
            // 不为空,按角色名或角色id查询
            if (!Strings.isNullOrEmpty(creator)) {
                queryWrapper.eq("creator", creator);
            }
            queryWrapper
                    .eq("deleted", DelFlagEnum.NORMAL.getCode())
                    .ne("role_id","admin");

            // and(...) puts the OR in parentheses, giving creator = ? AND deleted = ? AND role_id
            // <> 'admin' AND (role_name = ? OR role_id = ?). Without it, a matching role_id would
            // bypass the other filters. Matching is exact, not a LIKE search, so one value finds a
            // role by either its name or its id.
            queryWrapper.and(wrapper -> wrapper.eq("role_name", roleName)
                    .or()
                    .eq("role_id", roleName));
            queryWrapper.orderByDesc("created_date");

            bkRoleService.page(page, queryWrapper);
        }
        return page;
    }

    @Override
    public List<SysBkRole> getAllUserRole() {
        QueryWrapper<SysBkRole> queryWrapper = new QueryWrapper< >();
        // Only live roles are returned, and unlike getRoleByPage the admin role is included.
        queryWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode());

        return bkRoleMapper.selectList(queryWrapper);
    }

    @Override
    public List<SysBkRole> getUserRoleList(QueryWrapper<SysBkRole> queryWrapper) {
        return bkRoleMapper.selectList(queryWrapper);
    }

    @Override
    public List<String> getRoleNameList(List<SysBkRole> roleList) {
        // An empty list returns null rather than an empty list, so callers must handle null; names
        // keep the input order.
        if (roleList.size() <= 0) {
            return null;
        }
        List<String> roleNames = new ArrayList< >();
        for (SysBkRole role : roleList) {
            roleNames.add(role.getRoleName());
        }
        return roleNames;
    }

    @Override
    public List<String> getRoleIdList(List<SysBkRole> roleList) {
        // Same contract as getRoleNameList: null for an empty input, ids in input order otherwise.
        if (roleList.size() <= 0) {
            return null;
        }
        List<String> roleIds = new ArrayList< >();
        for (SysBkRole role : roleList) {
            roleIds.add(role.getRoleId());
        }
        return roleIds;
    }


    /**
     * 用户角色中间表插入
     *
     * @param userId  用户id
     * @param roleIds 角色id
     * @return boolean
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean insertBatchUserRole(String userId, List<String> roleIds) {
        String operator = UserContext.getUserContext().getUserId();// 操作用户
        List<SysBkUserRole> userRoles = new ArrayList< >();
        // Builds one row per role id, all for the same user, and saves them together through
        // saveBatch; rows the user already has are left untouched.
        for (String roleId : roleIds
        ) {
            SysBkUserRole bkUserRole = new SysBkUserRole();
            bkUserRole.setUserId(userId);
            bkUserRole.setRoleId(roleId);
            bkUserRole.setCreator(operator);
            bkUserRole.setModifier(operator);

            userRoles.add(bkUserRole);
        }
        return userRoleService.saveBatch(userRoles);
    }

    /**
     * 根据用户id删除角色userId
     *
     * @param userId 用户id
     * @return boolean 删除成功/失败[格式上]
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean deleteUserRoleByUserId(String userId) {
        // 用户不能非法
        if (ObjectUtils.isEmpty(userId)) {
            return false;
        }
        // 获取操作用户
        String operatorId = UserContext.getUserContext().getUserId();
        // 封装字段
        SysBkUserRole userRole = new SysBkUserRole();
        // The entity's non-null fields, here deleted and modifier, become the SET clause, applied
        // to every row of the user whatever its current flag. The result is false when the user
        // has no rows at all, so false does not only mean failure; an empty userId returns false
        // without touching the database.
        userRole.setDeleted(DelFlagEnum.DEL.getCode());
        userRole.setModifier(operatorId);
        // 封装条件
        UpdateWrapper<SysBkUserRole> updateWrapper = new UpdateWrapper< >();
        updateWrapper.eq("user_id", userId);
        return userRoleService.update(userRole, updateWrapper);
    }


    /**
     * 通过角色id查询角色
     *
     * @param roleId 角色id
     * @return {@link SysBkRole}
     */
    @Override
    public SysBkRole selectRoleByRoleId(String roleId) {
        if (ObjectUtils.isEmpty(roleId)) {
            return null;
        }
        QueryWrapper<SysBkRole> queryWrapper = new QueryWrapper< >();
        queryWrapper.eq("role_id", roleId)
                .eq("deleted", DelFlagEnum.NORMAL.getCode());
        // getOne with false returns the first match instead of throwing when several live rows
        // share the id; none gives null.
        return bkRoleService.getOne(queryWrapper, false);
    }


    /**
     * 检查角色名字是否已存在
     *
     * @param roleName 角色名字
     * @return boolean 已存在返回true
     */
    @Override
    public boolean checkRoleNameExists(String roleName) {
        QueryWrapper<SysBkRole> queryWrapper = new QueryWrapper< >();
        // Returns true when a live role already uses the name, so true means not unique.
        queryWrapper.eq("role_name", roleName)
                .eq("deleted", DelFlagEnum.NORMAL.getCode());
        SysBkRole one = bkRoleService.getOne(queryWrapper, false);
        return one != null;
    }


    /**
     * 有角色id
     *
     * @param roleId 角色id
     * @return boolean
     */
    @Override
    public boolean hasRoleId(String roleId) {
        QueryWrapper<SysBkRole> queryWrapper = new QueryWrapper< >();
        // Same lookup as selectRoleByRoleId but without the empty-id guard; an id with no live
        // role simply returns false.
        queryWrapper.eq("role_id", roleId)
                .eq("deleted", DelFlagEnum.NORMAL.getCode());
        SysBkRole one = bkRoleService.getOne(queryWrapper, false);
        return one != null;
    }

    /**
     * 保存角色相关信息
     *
     * @param roleName 角色名字
     * @return 新角色id,角色名为空或已存在时返回null
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String saveRole(String roleName) {
        // Returns null both for an empty name and for a name a live role already uses, so the
        // result alone does not tell the two cases apart.
        if (ObjectUtils.isEmpty(roleName) || checkRoleNameExists(roleName)) {
            return null;
        }
        // 获取当前的登陆用户
        String userId = UserContext.getUserContext().getUserId();

        // 封装对象
        SysBkRole sysBkRole = new SysBkRole();
        // The id is generated here rather than by the database, so it is known before the insert
        // and returned as is.
        sysBkRole.setRoleId(StringUtil.getUUId());
        sysBkRole.setRoleName(roleName);
        sysBkRole.setCreator(userId);
        sysBkRole.setModifier(userId);

        // 插入
        bkRoleService.save(sysBkRole);
        return sysBkRole.getRoleId();
    }

    /**
     * 保存角色roleId
     *
     * @param roleName 角色名字
     * @param roleId   角色id
     * @return boolean 成功/失败
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean saveRoleByRoleId(String roleName, String roleId) {
        SysBkRole bkRole = new SysBkRole();
        // Only roleName is set on the entity, so only role_name goes into the SET clause, because
        // the other fields stay null.
        bkRole.setRoleName(roleName);

        UpdateWrapper<SysBkRole> updateWrapper = new UpdateWrapper< >();
        // Only a live role matches, so renaming a deleted role returns false, which updateResource
        // turns into an exception.
        updateWrapper.eq("role_id", roleId)
                .eq("deleted", DelFlagEnum.NORMAL.getCode());

        return bkRoleService.update(bkRole, updateWrapper);
    }

    /**
     * 删除角色roleId
     *
     * @param roleId 角色id
     * @return boolean
     */
    @Override
    public boolean deletedRoleByRoleId(String roleId) {
        // 先查询到操作人
        String userId = UserContext.getUserContext().getUserId();

        // 更新实现逻辑删除
        UpdateWrapper<SysBkRole> updateWrapper = new UpdateWrapper< >();
        // Only the role row is soft-deleted; its resource links and user links keep their own
        // flags. Matching on role_id alone also rewrites a row that is already deleted.
        updateWrapper.set("deleted", DelFlagEnum.DEL.getCode())
                .set("modifier", userId)
                .eq("role_id", roleId);

        return bkRoleService.update(updateWrapper);
    }

    /**
     * 是管理员
     *
     * @param roleId 角色id
     * @return boolean
     */
    @Override
    public boolean isAdmin(String roleId) {
        QueryWrapper<SysBkRole> queryWrapper = new QueryWrapper< >();
        queryWrapper
                .eq("deleted", DelFlagEnum.NORMAL.getCode())
                .eq("role_id", roleId);

        SysBkRole bkRole = bkRoleService.getOne(queryWrapper, false);
        // A missing or deleted role is not admin.
        if (bkRole == null) {
            return false;
        }

        // Admin is decided by the fixed role_id "admin", the column getRoleByPage excludes by; any
        // role may take the name.
        return "admin".equals(bkRole.getRoleId());
    }

    /**
     * 是开发人员
     *
     * @param roleId 角色id
     * @return boolean
     */
    @Override
    public boolean isDeveloper(String roleId) {
        QueryWrapper<SysBkRole> queryWrapper = new QueryWrapper< >();
        queryWrapper
                .eq("deleted", DelFlagEnum.NORMAL.getCode())
                .eq("role_id", roleId);

        SysBkRole bkRole = bkRoleService.getOne(queryWrapper, false);
        if (bkRole == null) {
            return false;
        }

        // Developer status is decided by role name, not by id as in isAdmin: a live role r7 named
        // "developer" returns true, while a role whose id is "developer" but whose name differs
        // returns false.
        String roleName = bkRole.getRoleName();
        return "developer".equals(roleName);
    }


}
