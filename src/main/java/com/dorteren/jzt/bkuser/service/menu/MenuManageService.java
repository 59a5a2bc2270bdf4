/*
 * Declares the menu administration contract. The read methods return the full menu list, the
 * first-level items, or the second-level children chosen by a search parameter. The write methods
 * add menus at three levels, change ordering and delete menus. Each write takes its own request
 * parameter object and returns void, so the caller gets no status value back.
 */
package com.dorteren.jzt.bkuser.service.menu;

import com.dorteren.jzt.bkuser.param.requestparam.AddFirstMenuParam;
import com.dorteren.jzt.bkuser.param.requestparam.AddSecondMenusParam;
import com.dorteren.jzt.bkuser.param.requestparam.AddThirdMenusParam;
import com.dorteren.jzt.bkuser.param.requestparam.DeleteMenuParam;
import com.dorteren.jzt.bkuser.param.requestparam.SearchSecondMenusParam;
import com.dorteren.jzt.bkuser.param.requestparam.UpdateMenuParam;
import com.dorteren.jzt.bkuser.result.FirstItemResult;
import com.dorteren.jzt.bkuser.result.MenuListResult;
import com.dorteren.jzt.bkuser.result.SecondMenuResult;

import java.util.List;

/**
 * Only searchSecondMenus among the read methods takes an argument, and that parameter object
 * narrows its result. Third-level entries are added through addThirdButton, which takes an
 * AddThirdMenusParam.
 */
public interface MenuManageService {
    /**
     * 搜索所有的菜单
     */
    public List<MenuListResult> searchMenuList();

    /**
     * 搜索所有的一级菜单
     */
    public List<FirstItemResult> searchFristItems();

    /**
     * 搜索二级子菜单
     */
    public List<SecondMenuResult> searchSecondMenus(SearchSecondMenusParam searchSecondMenusParam);

    /**
     * 新增一级菜单或者修改一级菜单
     */
    public void addFirstMenu(AddFirstMenuParam addFirstMenuParam);

    /**
     * 新增二级菜单
     */
    public void addSecondMenus(AddSecondMenusParam addSecondMenusParam);

    /**
     * 新增三级菜单
     */
    public void  addThirdButton(AddThirdMenusParam addThirdMenusParam);

    /**
     * 修改菜单排序
     */
    void updateMenu(UpdateMenuParam updateMenuParam);

    /**
     * 删除菜单
     */
    void deleteMenu(DeleteMenuParam deleteMenuParam);

}
