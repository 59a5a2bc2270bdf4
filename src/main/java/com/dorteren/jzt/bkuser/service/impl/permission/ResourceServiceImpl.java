/*
 * Builds resource menu trees and maintains the links between roles and resources. Menu reads go
 * through getChildResource, which fetches the live, visible children of one parent sorted by
 * order. convertListToList then turns those rows into ResultResource nodes. selectResourceByUserId
 * gives admins the full tree and everyone else a tree rebuilt from their own flat resource list.
 * Role edits in updateResource soft-delete every existing link through deleteRoleResourceByRoleId,
 * insert one new live link per checked resource id, then rename the role, all in one transaction,
 * so an exception at any step undoes the earlier ones. The creator and modifier columns take the
 * acting user from UserContext.
 */
package com.dorteren.jzt.bkuser.service.impl.permission;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.dorteren.jzt.bkuser.common.enums.DelFlagEnum;
import com.dorteren.jzt.bkuser.common.enums.VisibleEnum;
import com.dorteren.jzt.bkuser.common.exception.BusinessException;
import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.common.utils.StringUtil;
import com.dorteren.jzt.bkuser.domain.SysBkResource;
import com.dorteren.jzt.bkuser.domain.SysBkRole;
import com.dorteren.jzt.bkuser.domain.SysBkRoleResource;
import com.dorteren.jzt.bkuser.result.ResultResource;
import com.dorteren.jzt.bkuser.result.RoleInfo;
import com.dorteren.jzt.bkuser.result.UserContext;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkResourceService;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkRoleResourceService;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkUserRoleService;
import com.dorteren.jzt.bkuser.service.permission.ResourceService;
import com.dorteren.jzt.bkuser.service.role.RoleService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ResourceServiceImpl implements ResourceService {
    private static final Logger log = LoggerFactory.getLogger(ResourceServiceImpl.class);
    @Resource
    private RoleService roleService;
    @Resource
    private SysBkResourceService resourceService;

    @Resource
    private SysBkRoleResourceService roleResourceService;

    @Resource
    private SysBkUserRoleService userRoleService;

    @Override
    public List<ResultResource> selectResourceAll() {
        return null;
    }

    @Override
    public List<ResultResource> selectResourceAllByUserId(String userId) {
        return null;
    }

    /**
     * 选择普通资源全部
     *
     * @return {@link List}<{@link ResultResource}>
     */
    @Override
    public List<ResultResource> selectResourceNormalAll() {
        // Loads exactly three levels under the "root" parent, with one query per node. Nodes at a
        // fourth level or deeper are never fetched, so third-level nodes keep the empty child list
        // from convertListToList.
        List<ResultResource> catalog = getChildResource("root");
        for (ResultResource parent : catalog) {
            List<ResultResource> childResource = getChildResource(parent.getRescId());
            // setChild replaces the empty list that convertListToList gave the node; with 4 top
            // nodes of 3 children each, the whole walk runs 1 + 4 + 12 = 17 queries.
            parent.setChild(childResource);
            for (ResultResource child : childResource
            ) {
                List<ResultResource> childResourceForThree = getChildResource(child.getRescId());
                child.setChild(childResourceForThree);
            }
        }
        return catalog;
    }

    @Override
    public List<ResultResource> selectResourceByUserId(String userId) {
        // 判断是否是管理员
        Boolean isAdmin = userRoleService.isAdmin(userId);
        // Admin status here comes from the user-role service, keyed by user id; admins get the
        // full visible tree from selectResourceNormalAll whatever their own grants are.
        if (isAdmin) {
            return selectResourceNormalAll();
        }

        // Non-admins get only the rows the base service returns for them, as a flat list, and the
        // tree is rebuilt below from parent ids.
        List<SysBkResource> resourceList = resourceService.selectResourceByUserId(userId);
        List<ResultResource> resultList = convertListToList(resourceList);
        List<ResultResource> nodeList = new ArrayList< >();
        // For each node, scan the list for the first node whose rescId equals its parentId and
        // append it to that node's children; nodes with no such parent in the list stay at the top
        // level. Nodes are shared objects, so chains nest: A(parent root), B(parent A), C(parent
        // B) gives [A] holding B holding C, and if B were not granted, A and C would both be
        // top-level. Children keep the list's order.
        for (ResultResource node1 : resultList) {
            boolean mark = false;
            for (ResultResource node2 : resultList) {
                if (node1.getParentId() != null && node1.getParentId().equals(node2.getRescId())) {
                    mark = true;
                    // convertListToList always sets an empty child list, so this null check does
                    // not fire for nodes built there.
                    if (node2.getChild() == null) {
                        node2.setChild(new ArrayList< >());
                    }
                    node2.getChild().add(node1);
                    break;
                }
            }
            if (!mark) {
                nodeList.add(node1);
            }
        }
        return nodeList;
    }

    @Override
    public List<ResultResource> selectResourcesByUserId() {
        return null;
    }


    @Override
    public RoleInfo selectResourcesByRoleId(String roleId) {
        // An empty roleId returns null, while a roleId with no live role throws PARAMETERS_ERROR.
        if (ObjectUtils.isEmpty(roleId)) {
            return null;
        }
        RoleInfo roleInfo = new RoleInfo();
        // 查询角色
        SysBkRole sysBkRole = roleService.selectRoleByRoleId(roleId);
        if (ObjectUtils.isEmpty(sysBkRole)) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR);
        }

        // 查询该角色对应的资源
        QueryWrapper<SysBkRoleResource> queryWrapper = new QueryWrapper< >();
        // Only live links count.
        queryWrapper.eq("role_id", roleId)
                .eq("deleted", DelFlagEnum.NORMAL.getCode());
        // The ids keep the order the link rows come back in and are not deduplicated; a role with
        // no live links yields an empty list, which deleteRoleResourceByRoleId tests for.
        List<SysBkRoleResource> roleResourceList = roleResourceService.list(queryWrapper);
        // 只有resourceId
        List<String> rescIds = roleResourceList.stream().map(SysBkRoleResource::getResourceId)
                .collect(Collectors.toList());
        // 封装
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(sysBkRole.getRoleName());
        roleInfo.setRescIds(rescIds);
        return roleInfo;
    }

    /**
     * 通过角色id删除角色资源
     *
     * @param roleId 角色id
     * @return boolean
     */
    @Transactional(rollbackFor = {Exception.class})
    @Override
    public boolean deleteRoleResourceByRoleId(String roleId) {

        // 检验传入的roleId是否有效
        boolean hasRoleId = roleService.hasRoleId(roleId);
        // The role must be live; selectResourcesByRoleId below would also throw for a missing
        // role, but this check gives a message naming the id.
        if (!hasRoleId) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "异常::没有该roleId:{}" + roleId);
        }
        String userId = UserContext.getUserContext().getUserId();
        // 根据roleId查询该角色包含的资源id集合
        RoleInfo roleInfo = this.selectResourcesByRoleId(roleId);
        // Only the links are marked deleted; the role itself stays.
        if (ObjectUtils.isEmpty(roleInfo.getRescIds())) {
            // 该角色下没有资源时,无需删除
            return true;
        } else {
            // 删除所有roleId==roleId的资源id,使其失效
            UpdateWrapper<SysBkRoleResource> updateWrapper = new UpdateWrapper< >();
            // The update matches on role_id alone, so rows already deleted are rewritten too, all
            // with the current user as modifier. The empty case has returned above, so at least
            // one live row matches here; a false result throws and rolls the transaction back.
            updateWrapper.set("deleted", DelFlagEnum.DEL.getCode())
                    .set("modifier", userId)
                    .eq("role_id", roleId);
            boolean update = roleResourceService.update(updateWrapper);
            if (!update) {
                throw new BusinessException(RespCode.SERVER_ERROR, "系统错误：删除" + roleId + "下资源失败");
            }
            return true;
        }


    }



    /**
     * 失效资源资源发布
     *
     * @return {@link Integer}
     */
    @Override
    public Integer invisibleResourceByResId() {
        return null;
    }

    /**
     * 插入资源
     *
     * @return int
     */
    @Override
    public int insertResource() {
        return 0;
    }

    /**
     * 更新用户的资源
     *
     * @param roleId   角色id
     * @param roleName 角色名字
     * @param rescIds  资源id
     * @return boolean 成功/失败,可能抛出异常
     */
    @Transactional(rollbackFor = {Exception.class})
    @Override
    public boolean updateResource(String roleId, String roleName, List<String> rescIds) {

        // 校验参数是否为空
        if (StringUtil.isEmpty(roleId) || ObjectUtils.isEmpty(rescIds) || ObjectUtils.isEmpty(roleName)) {
            // Any empty argument returns false before any database access, so an empty rescIds
            // list cannot clear a role's resources through this method.
            return false;
        }
        // 校验roleId是否存在
        boolean hasRoleId = roleService.hasRoleId(roleId);
        if (!hasRoleId) {
            // roleId无效,不进行资源更新,回滚
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "错误:无roleId:{}" + roleId + "无法进行更新");
        }

        String userId = UserContext.getUserContext().getUserId();
        // 删除该角色下的所有旧角色资源
        boolean removeOld = deleteRoleResourceByRoleId(roleId);

        // deleteRoleResourceByRoleId is called on this instance, so it runs within this method's
        // transaction; if a later step throws, the soft delete is rolled back with everything
        // else.
        if (!removeOld) {
            throw new BusinessException(RespCode.SERVER_ERROR, "错误：无法删除roleId:{}" + roleId + "下的资源");
        } else {
            // 遍历插入资源
            for (String resc : rescIds
            ) {
                // Each id is checked just before its insert, so an unknown id in the middle throws
                // after earlier rows were saved, and the rollback discards them. Old links are
                // never revived: a resource kept across an update gets a new row, and an id that
                // appears twice in rescIds inserts two rows.
                boolean hasResourceId = hasResourceId(resc);
                if (!hasResourceId) {
                    throw new BusinessException(RespCode.PARAMETERS_ERROR, "错误:" + resc + "不存在");
                }
                SysBkRoleResource roleResource = new SysBkRoleResource();
                roleResource.setRoleId(roleId);
                roleResource.setResourceId(resc);
                roleResource.setCreator(userId);
                roleResource.setModifier(userId);
                roleResource.setDeleted(DelFlagEnum.NORMAL.getCode());
                boolean save = roleResourceService.save(roleResource);
                if (save) {
                    // 插入成功
                } else {
                    throw new BusinessException(RespCode.SERVER_ERROR, "插入失败");
                }
            }
        }
        // 最后更新角色
        boolean saveRole = roleService.saveRoleByRoleId(roleName, roleId);
        // The rename runs last and matches only a live role; a false result throws and undoes
        // every link change above.
        if (saveRole) {

        } else {
            // 更新失败,
            log.error("更新数据库失败----请求尽快查询bug");
            throw new BusinessException(RespCode.SERVER_ERROR, "插入失败");
        }
        log.info("更新用户:roleId:{}成功,更新参数:roleName:{},rescIds:{}", roleId, roleName, rescIds);
        return true;


    }


    /**
     * 检查资源名字是否唯一
     *
     * @param resourceName 资源名称
     * @param parentId     父id
     * @return {@link SysBkResource}
     */
    @Override
    public SysBkResource checkResourceNameUnique(String resourceName, String parentId) {
        return null;
    }


    /**
     * 查询某个父资源下所有有效可见的子资源,按排序号排序
     *
     * @param parentId 父id
     * @return {@link List}<{@link ResultResource}>
     */
    private List<ResultResource> getChildResource(String parentId) {
        QueryWrapper<SysBkResource> queryWrapper = new QueryWrapper< >();
        // Three filters apply: live, under the given parent, and visible.
        queryWrapper
                .eq("deleted", DelFlagEnum.NORMAL.getCode())
                .eq("parent_id", parentId)
                .eq("visible", VisibleEnum.NORMAL.getCode());
        List<SysBkResource> child = resourceService.list(queryWrapper);
        // Sorting happens in memory after the query, by orderNum ascending; the sort is stable, so
        // equal orderNum values keep the order the rows came back in.
        child = child.stream()
                .sorted(Comparator.comparing(SysBkResource::getOrderNum))
                .collect(Collectors.toList());
        return convertListToList(child);
    }

    /**
     * bkResource 转resultResource
     * resultResource是自定义的VO
     *
     * @param list 资源
     * @return {@link List}<{@link ResultResource}>
     */
    private List<ResultResource> convertListToList(List<SysBkResource> list) {
        List<ResultResource> resultList = new ArrayList< >(list.size());
        for (SysBkResource bkResource : list
        ) {
            // Fields are copied one to one, with type narrowed to int; every node gets its own
            // empty child list, so callers can add or replace children without null checks.
            ResultResource resultResource = new ResultResource();
            resultResource.setRescId(bkResource.getResourceId());
            resultResource.setRescName(bkResource.getResourceName());
            resultResource.setOrder(bkResource.getOrderNum());
            resultResource.setRescType(bkResource.getType().intValue());
            resultResource.setParentId(bkResource.getParentId());
            resultResource.setChild(new ArrayList< >());
            resultList.add(resultResource);
        }
        return resultList;
    }

    /**
     * 角色资源批量插入
     *
     * @param roleId  角色id
     * @param rescIds 资源id
     * @return boolean
     */
    @Transactional(rollbackFor = {Exception.class})
    @Override
    public boolean batchSaveRoleResource(String roleId, List<String> rescIds) {
        List<SysBkRoleResource> roleResourceList = new ArrayList< >();
        // 获取当前的操作用户
        String userId = UserContext.getUserContext().getUserId();
        // Unlike updateResource, the ids are not checked against live resources or deduplicated,
        // and existing links are left as they are; all rows go to the database in one saveBatch
        // call.
        for (int i = 0; i < rescIds.size(); i++) {
            SysBkRoleResource bkRoleResource = new SysBkRoleResource();
            bkRoleResource.setRoleId(roleId);
            bkRoleResource.setResourceId(rescIds.get(i));
            bkRoleResource.setCreator(userId);// 创建人
            bkRoleResource.setModifier(userId);// 操作人
            bkRoleResource.setDeleted(DelFlagEnum.NORMAL.getCode());// 是否删除
            roleResourceList.add(bkRoleResource);
        }

        // 批量插入
        return roleResourceService.saveBatch(roleResourceList);
    }

    /**
     * 检查是否有资源id
     *
     * @param rescId 资源id
     * @return boolean
     */
    @Override
    public boolean hasResourceId(String rescId) {
        QueryWrapper<SysBkResource> queryWrapper = new QueryWrapper< >();
        queryWrapper.eq("resource_id", rescId)
                .eq("deleted", DelFlagEnum.NORMAL.getCode())
                .eq("visible", VisibleEnum.NORMAL.getCode());
        // The single-argument getOne is the strict form in MyBatis-Plus, which throws when more
        // than one row matches instead of picking one; zero rows gives null and so false.
        SysBkResource one = resourceService.getOne(queryWrapper);
        return one != null;
    }


    /**
     * 校验资源条目[集合]
     *
     * @param rescIds 资源id
     * @return boolean
     */
    @Override
    public boolean checkResources(List<String> rescIds) {
        // An empty list counts as invalid. Otherwise one query runs per id, stopping at the first
        // id that is missing, deleted or hidden: for [a, x, b] with x unknown, only a and x are
        // checked.
        if (rescIds.size() <= 0) {
            return false;
        }
        for (String rescId : rescIds
        ) {
            boolean hasResourceId = hasResourceId(rescId);
            if (!hasResourceId) {
                return false;
            }
        }
        return true;
    }


}
