/*
 * Admin-only management of a three-level menu tree stored as SysBkResource rows. Each row points
 * to its parent by holding the parent's resourceId in parentId, and first-level rows hang under
 * the literal parent "root". Every public method passes checkPermission, which reads the current
 * user from UserContext and asks SysBkUserRoleService whether that user is an admin;
 * addThirdButton runs its type checks first. Reads and uniqueness checks all filter on the NORMAL
 * delete flag, so rows marked DEL drop out of every query. Writes go through SysBkResourceMapper
 * and run inside a transaction, so a failing step undoes earlier writes of the same call.
 */
package com.dorteren.jzt.bkuser.service.impl.menu;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.google.common.base.Strings;
import com.dorteren.jzt.bkuser.common.enums.DelFlagEnum;
import com.dorteren.jzt.bkuser.common.exception.BusinessException;
import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.dao.SysBkResourceMapper;
import com.dorteren.jzt.bkuser.domain.SysBkResource;
import com.dorteren.jzt.bkuser.param.requestparam.AddFirstMenuParam;
import com.dorteren.jzt.bkuser.param.requestparam.AddSecondMenusParam;
import com.dorteren.jzt.bkuser.param.requestparam.AddThirdMenusParam;
import com.dorteren.jzt.bkuser.param.requestparam.DeleteMenuParam;
import com.dorteren.jzt.bkuser.param.requestparam.SearchSecondMenusParam;
import com.dorteren.jzt.bkuser.param.requestparam.UpdateMenuParam;
import com.dorteren.jzt.bkuser.result.FirstItemResult;
import com.dorteren.jzt.bkuser.result.MenuListResult;
import com.dorteren.jzt.bkuser.result.SecondMenuResult;
import com.dorteren.jzt.bkuser.result.UserContext;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkUserRoleService;
import com.dorteren.jzt.bkuser.service.menu.MenuManageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class MenuManageServiceImpl  implements MenuManageService {

    private static final Logger log = LoggerFactory.getLogger(MenuManageServiceImpl.class);

    /**
     * Tells whether a user id belongs to an admin; checkPermission is its only caller here.
     */
    @Resource
    private SysBkUserRoleService sysBkUserRoleService;

    /**
     * MyBatis-Plus mapper for the resource table, used for every read, insert and soft delete in
     * this class.
     */
    @Resource
    private SysBkResourceMapper sysBkResourceMapper;

    /**
     * Returns every non-deleted resource row of all levels as one flat list; an empty table gives
     * an empty list rather than an error.
     */
    @Override
    public List<MenuListResult> searchMenuList() {
        checkPermission();
        return searchMenuListMethod() ;
    }

    /**
     * Unlike searchMenuList, this fails with PARAMETERS_ERROR when no first-level row exists.
     */
    @Override
    public List<FirstItemResult> searchFristItems() {
        checkPermission();
        return searchFristItemsMethod();
    }

    /**
     * Lists the direct children of the resourceId given in the parameter, whatever their level or
     * type.
     */
    @Override
    public List<SecondMenuResult> searchSecondMenus(SearchSecondMenusParam searchSecondMenusParam) {
        checkPermission();
        return searchSecondMenusMethod(searchSecondMenusParam);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addFirstMenu(AddFirstMenuParam addFirstMenuParam) {
        // Name and code are both checked before the insert, so a duplicate of either among
        // non-deleted rows aborts the call with nothing written.
        checkPermission();
        // 校验一级菜单名称和codeName是否存在
        checkFirstMenuNameAndCodeName(addFirstMenuParam);
        // 直接入一级菜单值
        insertFirstItemMenu(addFirstMenuParam);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addSecondMenus(AddSecondMenusParam addSecondMenusParam) {
        // The parent is found by code name only, with no check of its level, so any non-deleted
        // row with that resourceId is accepted. Type 1 goes through name and code checks; any
        // other type is treated as a button, and only its code is checked for duplicates.
        checkPermission();
        // 校验一级菜单codename查询是否存在
        checkFirstMenuAccess(addSecondMenusParam.getFirstMenuCodeName());
        // 判断二级菜单类型
        if(addSecondMenusParam.getType() == 1){
            // 添加二级菜单
            addSecondMenusMethod(addSecondMenusParam);
        }else {
            // 添加二级按钮
            addSecondMenuButton(addSecondMenusParam);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addThirdButton(AddThirdMenusParam addThirdMenusParam) {
        // The new row must be of type 2, and the parent type sent in the request as secondMenuType
        // must not be 2. Both checks run before checkPermission, so they answer even for callers
        // who are not logged in.
        if (addThirdMenusParam.getType() != 2) {
            throw new BusinessException(RespCode.BUTTON_TYPE_ERROR);
        }
        if (addThirdMenusParam.getSecondMenuType() == 2) {
            throw new BusinessException(RespCode.BUTTON_TYPE_ERROR);
        }
        // The parent code must exist among non-deleted rows and the new code must not, before the
        // row is inserted.
        checkPermission();
        // 校验二级菜单是否存在
        checkSecondMenuAccess(addThirdMenusParam.getSecondMenuCodeName());
        // 校验三级菜单codename查询是否存在
        checkThirdMenuAccess(addThirdMenusParam.getThirdMenuCodeName());
        // 添加三级菜单
        insertThirdMenu(addThirdMenusParam);

    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateMenu(UpdateMenuParam updateMenuParam) {
        // Overwrites the name, type and order of the row with the given id. resourceId and
        // parentId are left as they are, so the row keeps its place in the tree.
        checkPermission();
        updateMenuNameMethod(updateMenuParam);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteMenu(DeleteMenuParam deleteMenuParam) {
        // Deletion is soft: rows are only flagged DEL, and every level below the target that gets
        // deleted is flagged in the same transaction.
        checkPermission();
        deleteMenuMethod(deleteMenuParam);
    }

    /**
     * Dispatches on the stored type of the row. Type 0 flags a first-level row and two levels
     * below it, type 1 flags a second-level menu and its direct children, and any other type flags
     * just that row. An id that is missing or already deleted ends with SERVER_ERROR.
     */
    private void deleteMenuMethod(DeleteMenuParam deleteMenuParam) {
        // 根据id判断需要删除菜单或者按钮的类型
        SysBkResource sysBkResource = selectOneById(deleteMenuParam.getId());
        if (Objects.isNull(sysBkResource)) {
            throw new BusinessException(RespCode.SERVER_ERROR);
        }
        if (sysBkResource.getType() == 0) {
            // 级联删除所有数据
            deleteRootAllMenuById(deleteMenuParam.getId());
        } else if (sysBkResource.getType() == 1) {
            // 删除二级菜单和按钮
            deleteMenuAllSourceById(deleteMenuParam.getId());
        } else {
            deleteButtonSourceById(deleteMenuParam.getId());
        }

    }

    private void deleteButtonSourceById(String id) {
        // 直接删除按钮资源
        SysBkResource sysBkResource = selectOneById(id);
        // Reloads the row by id, which deleteMenuMethod has just shown to exist, and flags it.
        updateMenuMethod(sysBkResource);
    }

    private void deleteMenuAllSourceById(String id) {
        // 判断当前二级菜单下面是否存在按钮
        SysBkResource sysBkResource = selectOneById(id);
        String resourceId = sysBkResource.getResourceId();
        // Children are found by matching this row's resourceId against parentId. Both branches
        // flag the parent; the non-empty one then flags each child in turn.
        List<SysBkResource> listMenuList = selectListByResourceId(resourceId);
        if (CollectionUtils.isEmpty(listMenuList)) {
            // 为空，直接删除当前资源
            updateMenuMethod(sysBkResource);
        } else {
            // 不为空，级联删除三级按钮
            updateMenuMethod(sysBkResource);
            for (SysBkResource sysBkResource1 : listMenuList) {
                updateMenuMethod(sysBkResource1);
            }
        }
    }

    private void deleteRootAllMenuById(String id) {
        // 判断菜单是否存在二级元素
        SysBkResource sysBkResource = selectOneById(id);
        String resourceId = sysBkResource.getResourceId();
        // Example: first-level row "sys" has children "user" and "role", and "user" has button
        // "add". This flags sys, queries parentId=sys to get user and role, queries parentId=user
        // to get add, flags user then add, and flags role, which has no children. Rows below the
        // third level are not reached.
        List<SysBkResource> listMenuList = selectListByResourceId(resourceId);
        if (CollectionUtils.isEmpty(listMenuList)) {
            // 为空,直接删除当前资源
            updateMenuMethod(sysBkResource);
        } else {
            // 不为空，逐级删除二级元素
            updateMenuMethod(sysBkResource);
            for (SysBkResource sysBkResource1 : listMenuList) {
                // 判断当前二级元素有没有三级元素
                List<SysBkResource> thirdMenuList = selectListByResourceId(sysBkResource1.getResourceId());
                if (CollectionUtils.isEmpty(thirdMenuList)) {
                    // 直接删除当前二级菜单
                    updateMenuMethod(sysBkResource1);
                } else {
                    // 有三级元素，逐级删除三级元素
                    updateMenuMethod(sysBkResource1);
                    for (SysBkResource sysBkResource2 : thirdMenuList) {
                        updateMenuMethod(sysBkResource2);
                    }
                }
            }
        }
    }

    private void updateMenuMethod(SysBkResource sysBkResource) {
        // Sets the DEL code and writes the entity back by primary key. If no row is updated,
        // MENU_DELETE_ERRPR is thrown, and the calling transactional method rolls back the flags
        // already set during the same delete.
        sysBkResource.setDeleted(DelFlagEnum.DEL.getCode());
        int i = sysBkResourceMapper.updateById(sysBkResource);
        if (i == 0) {
            throw new BusinessException(RespCode.MENU_DELETE_ERRPR);
        }
    }

    /**
     * Returns the non-deleted direct children of the node whose resourceId is given, or an empty
     * list when there are none.
     */
    private List<SysBkResource> selectListByResourceId(String resourceId) {
        QueryWrapper<SysBkResource> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda()
                .eq(SysBkResource::getDeleted, DelFlagEnum.NORMAL.getCode())
                .eq(SysBkResource::getParentId,resourceId);

        return sysBkResourceMapper.selectList(queryWrapper);
    }

    private void updateMenuNameMethod(UpdateMenuParam updateMenuParam) {
        // 查询当前修改资源的信息
        SysBkResource sysBkResource = selectOneById(updateMenuParam.getId());
        if (Objects.isNull(sysBkResource)) {
            throw new BusinessException(RespCode.SERVER_ERROR);
        }
        // Only these three fields change; the loaded entity is then written back whole by id.
        sysBkResource.setResourceName(updateMenuParam.getMenuName())
                .setType(Long.valueOf(updateMenuParam.getType()))
                .setOrderNum(updateMenuParam.getOrder());
        int i = sysBkResourceMapper.updateById(sysBkResource);
        // Zero updated rows means the row vanished between read and write, reported as
        // MENU_NAMEUPDATE_ERRPR.
        if (i == 0) {
            throw new BusinessException(RespCode.MENU_NAMEUPDATE_ERRPR);
        }
    }

    /**
     * Looks up by primary key among non-deleted rows and returns null when the id is unknown or
     * already flagged DEL.
     */
    private SysBkResource selectOneById(String id) {
        QueryWrapper<SysBkResource> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda()
                .eq(SysBkResource::getDeleted, DelFlagEnum.NORMAL.getCode())
                .eq(SysBkResource::getId,id);

        return sysBkResourceMapper.selectOne(queryWrapper);
    }

    private void insertThirdMenu(AddThirdMenusParam addThirdMenusParam) {
        SysBkResource sysBkResource = new SysBkResource();
        // The third-level code becomes resourceId and the second-level code becomes parentId,
        // which is how selectListByResourceId later finds this row as a child. Creator and
        // modifier are fixed to "admin" rather than taken from UserContext.
        sysBkResource.setResourceId(addThirdMenusParam.getThirdMenuCodeName())
                .setResourceName(addThirdMenusParam.getThirdMenuName())
                .setParentId(addThirdMenusParam.getSecondMenuCodeName())
                .setOrderNum(addThirdMenusParam.getOrder())
                .setType(Long.valueOf(addThirdMenusParam.getType()))
                .setModifier("admin")
                .setCreator("admin") ;
        int i = sysBkResourceMapper.insert(sysBkResource);
        if (i == 0) {
            throw new BusinessException(RespCode.ITEM_ADD_ERROR);
        }
    }

    /**
     * Fails if any non-deleted row of any level already uses this code, so codes are kept unique
     * across the whole table, not only among siblings.
     */
    private void checkThirdMenuAccess(String thirdMenuCodeName) {
        // 根据三级按钮codename查询
        SysBkResource sysBkResource = selectOneByCodeName(thirdMenuCodeName);
        if (!Objects.isNull(sysBkResource)) {
            // 非空，表示codename存在
            throw new BusinessException(RespCode.BUTTON_CODENAME_HASEXIST);
        }
    }

    /**
     * Existence check for the parent of a third-level button; the row's level and type are not
     * checked.
     */
    private void checkSecondMenuAccess(String secondMenuCodeName) {
        SysBkResource sysBkResource = selectOneByCodeName(secondMenuCodeName);
        if (Objects.isNull(sysBkResource)) {
            // 为空，表示查询为空
            throw new BusinessException(RespCode.SECOND_CODENAME_ERROR);
        }
    }

    /**
     * Existence check for the parent of a second-level entry, by code only.
     */
    private void checkFirstMenuAccess(String code) {
        SysBkResource sysBkResource = selectOneByCodeName(code);
        if (Objects.isNull(sysBkResource)) {
            // 为空，表示查询为空
            throw new BusinessException(RespCode.FIRST_MENU_ERROR);
        }
    }

    /**
     * Buttons skip the name check that second-level menus get, so a button may share a name with
     * another row.
     */
    private void addSecondMenuButton(AddSecondMenusParam addSecondMenusParam) {
        // 校验二级按钮codeName在数据库中是否存在
        checkButtonCodeName(addSecondMenusParam.getSecondMenuCodeName());
        // 保存二级按钮数据
        insertSecondMenuMethod(addSecondMenusParam);
    }

    private void checkButtonCodeName(String secondMenuCodeName) {
        SysBkResource sysBkResource = selectOneByCodeName(secondMenuCodeName);
        if (!Objects.isNull(sysBkResource)) {
            // 非空，表示存在
            throw new BusinessException(RespCode.BUTTON_CODENAME_HASEXIST);
        }
    }

    private void addSecondMenusMethod(AddSecondMenusParam addSecondMenusParam) {
        // 校验二级菜单名称和codename是否存在
        checkSecondMenuNameAndCodeName(addSecondMenusParam);
        // 直接添加二级菜单，二级父节点为一级code名称
        insertSecondMenuMethod(addSecondMenusParam);
    }

    /**
     * Shared by the menu and button paths. The stored type is copied from the request, and
     * parentId is the first-level code, so the new row shows up under that parent in
     * searchSecondMenus.
     */
    private void insertSecondMenuMethod(AddSecondMenusParam addSecondMenusParam) {
        SysBkResource sysBkResource = new SysBkResource();
        sysBkResource.setResourceId(addSecondMenusParam.getSecondMenuCodeName())
                .setResourceName(addSecondMenusParam.getSecondMenuName())
                .setParentId(addSecondMenusParam.getFirstMenuCodeName())
                .setOrderNum(addSecondMenusParam.getOrder())
                .setType(Long.valueOf(addSecondMenusParam.getType()))
                .setModifier("admin")
                .setCreator("admin") ;
        int i = sysBkResourceMapper.insert(sysBkResource);
        if (i == 0) {
            throw new BusinessException(RespCode.ITEM_ADD_ERROR);
        }

    }

    /**
     * The name is checked before the code, so a request that duplicates both reports
     * SECOND_MENUNAME_HASEXIST.
     */
    private void checkSecondMenuNameAndCodeName(AddSecondMenusParam addSecondMenusParam) {
        // 校验二级菜单名称
        SysBkResource sysBkResourceByName = selectOneByMenuName(addSecondMenusParam.getSecondMenuName());
        if (!Objects.isNull(sysBkResourceByName)) {
            // 非空，表示已存在
            throw new BusinessException(RespCode.SECOND_MENUNAME_HASEXIST);
        }
        SysBkResource sysBkResource = selectOneByCodeName(addSecondMenusParam.getSecondMenuCodeName());
        if (!Objects.isNull(sysBkResource)) {
            // 非空，表示已存在
            throw new BusinessException(RespCode.SECOND_CODENAME_HASEXIST);
        }
    }

    private void insertFirstItemMenu(AddFirstMenuParam addFirstMenuParam) {
        SysBkResource sysBkResource = new SysBkResource();
        // parentId "root" and type 0 are the two values that selectAllFirstResource and
        // deleteMenuMethod use to recognise first-level rows.
        sysBkResource.setResourceId(addFirstMenuParam.getFirstMenuCodeName())
                .setResourceName(addFirstMenuParam.getFirstMenuName())
                .setParentId("root")
                .setOrderNum(addFirstMenuParam.getOrder())
                .setType(0L)
                .setModifier("admin")
                .setCreator("admin") ;
        int i = sysBkResourceMapper.insert(sysBkResource);
        if (i == 0) {
            throw new BusinessException(RespCode.ITEM_ADD_ERROR);
        }
    }

    /**
     * Name uniqueness is checked across all non-deleted rows of every level, not only among
     * first-level rows.
     */
    private void checkFirstMenuNameAndCodeName(AddFirstMenuParam addFirstMenuParam) {
        SysBkResource sysBkResourceByName =selectOneByMenuName(addFirstMenuParam.getFirstMenuName());
        if (!Objects.isNull(sysBkResourceByName)) {
            // 非空，表示已存在
            throw new BusinessException(RespCode.FIRST_MENUNAME_HASEXIST);
        }


        SysBkResource sysBkResourceByCodeName = selectOneByCodeName(addFirstMenuParam.getFirstMenuCodeName());
        if (!Objects.isNull(sysBkResourceByCodeName)) {
            // 非空，表示已存在
            throw new BusinessException(RespCode.CODE_NAME_HASEXIST);
        }
    }

    /**
     * selectOne expects at most one non-deleted row per code, which the uniqueness checks on the
     * add paths try to keep.
     */
    private SysBkResource selectOneByCodeName(String code) {
        QueryWrapper<SysBkResource> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda()
                .eq(SysBkResource::getDeleted, DelFlagEnum.NORMAL.getCode())
                .eq(SysBkResource::getResourceId,code);
        return sysBkResourceMapper.selectOne(queryWrapper);
    }

    /**
     * Exact match on resourceName among non-deleted rows, used by both name-uniqueness checks.
     */
    private SysBkResource selectOneByMenuName(String name) {
        QueryWrapper<SysBkResource> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda()
                .eq(SysBkResource::getDeleted, DelFlagEnum.NORMAL.getCode())
                .eq(SysBkResource::getResourceName,name);
        return sysBkResourceMapper.selectOne(queryWrapper);
    }

    /**
     * Maps each child row to a SecondMenuResult, turning id and type into strings, and logs the
     * whole result as JSON before returning it.
     */
    private List<SecondMenuResult>  searchSecondMenusMethod(SearchSecondMenusParam searchSecondMenusParam) {
        List<SecondMenuResult> results = new ArrayList<>();
        // 根据编号查询所有二级数据
        List<SysBkResource> sysBkResources = selectAllSecondResource(searchSecondMenusParam);
        sysBkResources.stream()
                .forEach(x -> {
                    SecondMenuResult secondMenuResult = new SecondMenuResult();
                    secondMenuResult.setId(String.valueOf(x.getId()))
                            .setParentId(x.getParentId())
                            .setResourceId(x.getResourceId())
                            .setResourceName(x.getResourceName())
                            .setType(String.valueOf(x.getType()));

                    results.add(secondMenuResult);
        });
        log.info("返回二级菜单报文数据：{}", JSON.toJSONString(results));
        return results;
    }

    /**
     * Filters only by parentId and the delete flag, so buttons and menus under the node are
     * returned together.
     */
    private List<SysBkResource> selectAllSecondResource(SearchSecondMenusParam searchSecondMenusParam) {
        QueryWrapper<SysBkResource> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda()
                .eq(SysBkResource::getDeleted, DelFlagEnum.NORMAL.getCode())
                .eq(SysBkResource::getParentId,searchSecondMenusParam.getResourceId());
        return sysBkResourceMapper.selectList(queryWrapper);
    }

    private List<FirstItemResult> searchFristItemsMethod() {
        List<FirstItemResult> resultList = new ArrayList<>();
        // 查询数据库所有一级菜单资源
        List<SysBkResource> sysBkResources = selectAllFirstResource();
        // An empty first level is reported as an error rather than returned as an empty list.
        if (CollectionUtils.isEmpty(sysBkResources)) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR);
        }
        sysBkResources.stream()
                .forEach(x ->{
                    FirstItemResult firstItemResult = new FirstItemResult();
                    firstItemResult.setId(String.valueOf(x.getId()))
                            .setResourceId(x.getResourceId())
                            .setResourceName(x.getResourceName());
                    resultList.add(firstItemResult);

        });
        log.info("返回一级菜单报文数据：{}", JSON.toJSONString(resultList));
        return resultList;
    }

    /**
     * First-level rows are recognised by parentId "root", not by their type.
     */
    private List<SysBkResource> selectAllFirstResource() {
        QueryWrapper<SysBkResource> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda()
                .eq(SysBkResource::getDeleted, DelFlagEnum.NORMAL.getCode())
                .eq(SysBkResource::getParentId,"root");
        return sysBkResourceMapper.selectList(queryWrapper);
    }

    private List<MenuListResult> searchMenuListMethod() {
        List<MenuListResult> listResults = new ArrayList<>();
        // 查询数据库菜单所有数据
        List<SysBkResource> sysBkResources = selectAllResource();

        // The query has no ORDER BY, so rows come back in database order; orderNum is passed
        // through for the caller to sort by.
        sysBkResources.forEach(x -> {
            MenuListResult menuListResult = new MenuListResult();
            menuListResult.setId(String.valueOf(x.getId()))
                    .setResourceId(x.getResourceId())
                    .setResourceName(x.getResourceName())
                    .setParentId(x.getParentId())
                    .setOrderNum(x.getOrderNum())
                    .setType(x.getType());
            listResults.add(menuListResult);
        });
        log.info("返回菜单列表报文数据：{}", JSON.toJSONString(listResults));
        return listResults;
    }

    /**
     * Fetches every row whose delete flag is NORMAL, with no other filter.
     */
    private List<SysBkResource> selectAllResource() {
        QueryWrapper<SysBkResource> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda()
                .eq(SysBkResource::getDeleted, DelFlagEnum.NORMAL.getCode());
        return sysBkResourceMapper.selectList(queryWrapper);
    }

    /**
     * Reads the user id from UserContext. A null or empty id means not logged in and throws
     * USE_NOT_LOGIN; a non-admin user throws ACCESS_DENIED.
     */
    private void checkPermission() {
        String userId = UserContext.getUserContext().getUserId();
        if(Strings.isNullOrEmpty(userId)){
            throw new BusinessException(RespCode.USE_NOT_LOGIN);
        }
        Boolean admin = sysBkUserRoleService.isAdmin(userId);
        if (Boolean.FALSE.equals(admin)) {
            throw new BusinessException(RespCode.ACCESS_DENIED);
        }
    }

}
