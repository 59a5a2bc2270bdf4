/*
 * Exercises the three-level menu endpoints as the admin: first-level menus, second-level entries
 * under them and third-level entries under a second-level one. It then checks listing, update,
 * cascading delete, refusals, request validation and the access check. Each test builds its own
 * menus from a unique code, so rows left by other tests do not interfere. In these calls a
 * third-level entry is accepted with type 2 under a type-1 parent.
 */
package com.dorteren.jzt.bkuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorteren.jzt.bkuser.dao.SysBkResourceMapper;
import com.dorteren.jzt.bkuser.domain.SysBkResource;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class MenuTest extends BkUserTestSupport {

    @Resource
    private SysBkResourceMapper resourceMapper;

    /**
     * Returns the code, which later calls use as the parent; the display name is the code with
     * "name" appended.
     */
    private String addFirst(String admin) throws Exception {
        String code = unique("m");
        assertCode("00000", post("/menu/addFirstMenu", map("firstMenuName", code + "name", "firstMenuCodeName", code, "order", 5), admin));
        return code;
    }

    /**
     * Names the parent by its code, not by its numeric row id.
     */
    private JSONObject addSecond(String admin, String first, String code, int type) throws Exception {
        return post("/menu/addSecondMenus", map("firstMenuCodeName", first, "type", type, "secondMenuName", code + "name", "secondMenuCodeName", code, "order", 1), admin);
    }

    /**
     * secondMenuType states the parent's type, and the refusals test shows a mismatch is rejected.
     */
    private JSONObject addThird(String admin, String second, int secondType, int type, String code) throws Exception {
        return post("/menu/addThirdButton", map("secondMenuCodeName", second, "secondMenuType", secondType, "type", type,
                "thirdMenuName", code + "name", "thirdMenuCodeName", code, "order", 1), admin);
    }

    /**
     * Finds a row by resourceId, or returns null when it is absent; the delete test relies on the
     * null.
     */
    private JSONObject row(JSONArray rows, String resourceId) {
        return rows.stream().map(JSONObject.class::cast).filter(r -> resourceId.equals(r.getString("resourceId"))).findFirst().orElse(null);
    }

    @Test
    void buildListAndSearchAThreeLevelMenu() throws Exception {
        String admin = adminToken();
        String first = addFirst(admin);
        assertCode("00000", addSecond(admin, first, first + "menu", 1));
        assertCode("00000", addSecond(admin, first, first + "btn", 2));
        // A third-level entry of type 2 under the type-1 second-level menu.
        assertCode("00000", addThird(admin, first + "menu", 1, 2, first + "third"));

        JSONObject firstItems = get("/menu/searchFristItems", admin);
        assertCode("00000", firstItems);
        assertEquals(first + "name", row(firstItems.getJSONArray("data"), first).getString("resourceName"));

        // Children are reduced to resourceId:type strings and sorted, so the check does not depend
        // on the order the endpoint returns them in.
        JSONObject children = post("/menu/searchSecondMenus", map("resourceId", first), admin);
        List<String> types = children.getJSONArray("data").stream().map(JSONObject.class::cast)
                .map(r -> r.getString("resourceId") + ":" + r.getString("type")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList(first + "btn:2", first + "menu:1"), types);

        // The full list is flat; the third level points to its parent through parentId, which
        // holds the second level's code.
        JSONArray all = get("/menu/searchMenuList", admin).getJSONArray("data");
        JSONObject third = row(all, first + "third");
        assertEquals(first + "menu", third.getString("parentId"));
        assertEquals(2, third.getIntValue("type"));
    }

    @Test
    void updateRenamesRetypesAndReorders() throws Exception {
        String admin = adminToken();
        String first = addFirst(admin);
        addSecond(admin, first, first + "s", 1);
        JSONArray all = get("/menu/searchMenuList", admin).getJSONArray("data");
        // updateMenu and deleteMenu take the numeric row id, unlike the add calls, which use
        // codes.
        String id = row(all, first + "s").getString("id");

        // Order 7.5 checks that a fractional order is kept, since orderNum is a Double.
        assertCode("00000", post("/menu/updateMenu", map("id", id, "menuName", first + "renamed", "type", 2, "order", 7.5), admin));
        SysBkResource updated = resourceMapper.selectById(Long.valueOf(id));
        assertEquals(first + "renamed", updated.getResourceName());
        assertEquals(2L, updated.getType());
        assertEquals(7.5, updated.getOrderNum());
        // The update leaves parentId untouched.
        assertEquals(first, updated.getParentId());
    }

    @Test
    void deleteFirstLevelMarksAllThreeLevelsDeleted() throws Exception {
        String admin = adminToken();
        String first = addFirst(admin);
        addSecond(admin, first, first + "s", 1);
        addThird(admin, first + "s", 1, 2, first + "t");
        String id = row(get("/menu/searchMenuList", admin).getJSONArray("data"), first).getString("id");

        // Deletes only the first level; the loop below expects the second and third levels gone as
        // well.
        assertCode("00000", post("/menu/deleteMenu", map("id", id), admin));
        JSONArray all = get("/menu/searchMenuList", admin).getJSONArray("data");
        for (String code : Arrays.asList(first, first + "s", first + "t")) {
            assertNull(row(all, code));
            // Read straight from the table: the rows are still there with deleted set to 1, so the
            // delete is a soft one.
            SysBkResource resource = resourceMapper.selectList(null).stream().filter(r -> code.equals(r.getResourceId())).findFirst().get();
            assertEquals(1, resource.getDeleted());
        }
    }

    @Test
    void duplicatesUnknownParentsAndWrongTypesAreRefused() throws Exception {
        String admin = adminToken();
        String first = addFirst(admin);
        // Reusing a display name with a new code gives 30005; a new name with a reused code gives
        // 30006.
        assertCode("30005", post("/menu/addFirstMenu", map("firstMenuName", first + "name", "firstMenuCodeName", unique("m"), "order", 1), admin));
        assertCode("30006", post("/menu/addFirstMenu", map("firstMenuName", unique("n"), "firstMenuCodeName", first, "order", 1), admin));
        // An unknown first-level parent code gives 30011.
        assertCode("30011", addSecond(admin, unique("none"), unique("s"), 1));
        addSecond(admin, first, first + "s", 1);
        // Both refused with 30012: type 1 under the type-1 parent, and type 2 with the parent's
        // type stated as 2 although it is 1.
        assertCode("30012", addThird(admin, first + "s", 1, 1, unique("t")));
        assertCode("30012", addThird(admin, first + "s", 2, 2, unique("t")));
    }

    @Test
    void emptyNameFailsValidation() throws Exception {
        String admin = adminToken();
        // Built by hand because call ignores the status; the empty name is expected to be rejected
        // with HTTP 400.
        int status = mvc.perform(MockMvcRequestBuilders.post("/jztbkuser/menu/addFirstMenu").header("token", admin)
                .contentType(MediaType.APPLICATION_JSON)
                .content(JSON.toJSONString(map("firstMenuName", "", "firstMenuCodeName", unique("m"), "order", 1))))
                .andReturn().getResponse().getStatus();
        assertEquals(400, status);
    }

    @Test
    void nonAdminIsRefused() throws Exception {
        String admin = adminToken();
        // A user holding userManage and roleManage but no menu resource gets 20003 both when
        // listing and when adding.
        String token = newUserToken(admin, newRole(admin, "userManage", "roleManage"));
        assertCode("20003", get("/menu/searchMenuList", token));
        assertCode("20003", post("/menu/addFirstMenu", map("firstMenuName", unique("n"), "firstMenuCodeName", unique("m"), "order", 1), token));
    }
}
