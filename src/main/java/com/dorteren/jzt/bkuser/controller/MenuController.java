/*
 * REST endpoints under /jztbkuser/menu that pass menu reads and edits to MenuManageService and
 * wrap the result in a success RespEntity. Read endpoints put the service result in the data
 * field. Write endpoints return only the success code, so a failure can reach the client only as
 * an exception from the service. The three add endpoints validate their bodies with @Valid, while
 * update and delete bind theirs without it.
 */
package com.dorteren.jzt.bkuser.controller;

import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.common.returns.RespEntity;
import com.dorteren.jzt.bkuser.param.requestparam.AddFirstMenuParam;
import com.dorteren.jzt.bkuser.param.requestparam.AddSecondMenusParam;
import com.dorteren.jzt.bkuser.param.requestparam.AddThirdMenusParam;
import com.dorteren.jzt.bkuser.param.requestparam.DeleteMenuParam;
import com.dorteren.jzt.bkuser.param.requestparam.SearchSecondMenusParam;
import com.dorteren.jzt.bkuser.param.requestparam.UpdateMenuParam;
import com.dorteren.jzt.bkuser.service.menu.MenuManageService;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 菜单管理，服务内只允许管理员操作
 */
@RestController
@RequestMapping("/jztbkuser/menu")
public class MenuController {

    @Resource
    private MenuManageService menuManageService;

    @GetMapping("/searchMenuList")
    public RespEntity searchMenuList() {
        // The service result becomes the response data as returned.
        return new RespEntity(RespCode.SUCCESS, menuManageService.searchMenuList());
    }

    @GetMapping("/searchFristItems")
    public RespEntity searchFristItems() {
        return new RespEntity(RespCode.SUCCESS, menuManageService.searchFristItems());
    }

    /**
     * The resource id arrives in a JSON body rather than a query parameter, so this read uses
     * POST.
     */
    @PostMapping("/searchSecondMenus")
    public RespEntity searchSecondMenus(@RequestBody SearchSecondMenusParam param) {
        return new RespEntity(RespCode.SUCCESS, menuManageService.searchSecondMenus(param));
    }

    @PostMapping("/addFirstMenu")
    public RespEntity addFirstMenu(@Valid @RequestBody AddFirstMenuParam param) {
        // Reached only after @Valid passes; Spring rejects a body that breaks its constraints
        // before this call.
        menuManageService.addFirstMenu(param);
        return new RespEntity(RespCode.SUCCESS);
    }

    @PostMapping("/addSecondMenus")
    public RespEntity addSecondMenus(@Valid @RequestBody AddSecondMenusParam param) {
        // Validated the same way as addFirstMenu before the service is called.
        menuManageService.addSecondMenus(param);
        return new RespEntity(RespCode.SUCCESS);
    }

    @PostMapping("/addThirdButton")
    public RespEntity addThirdButton(@Valid @RequestBody AddThirdMenusParam param) {
        // Validated the same way as addFirstMenu before the service is called.
        menuManageService.addThirdButton(param);
        return new RespEntity(RespCode.SUCCESS);
    }

    @PostMapping("/updateMenu")
    public RespEntity updateMenu(@RequestBody UpdateMenuParam param) {
        // This body is bound without @Valid, so no bean-validation constraints are checked before
        // the service call.
        menuManageService.updateMenu(param);
        return new RespEntity(RespCode.SUCCESS);
    }

    @PostMapping("/deleteMenu")
    public RespEntity deleteMenu(@RequestBody DeleteMenuParam param) {
        // Only the id in the body is passed on; the success code is returned once the service
        // returns without throwing.
        menuManageService.deleteMenu(param);
        return new RespEntity(RespCode.SUCCESS);
    }
}
