/*
 * Covers the role endpoints and the code behind them: paging that leaves out the admin role, the
 * whole resource tree and a user's own tree, role detail, create, rename, replace and delete,
 * refusals, the admin check and the bean-copy utility. menuTree builds a small tree whose
 * second-level order differs from insertion order, so sorting by order can be seen. Resource links
 * are soft-deleted, and some tests read that state back through the role-resource service or
 * change it there directly.
 */
package com.dorteren.jzt.bkuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorteren.jzt.bkuser.common.utils.CopyUtil;
import com.dorteren.jzt.bkuser.domain.SysBkRoleResource;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkRoleResourceService;
import com.dorteren.jzt.bkuser.service.role.RoleService;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import lombok.Data;
import org.junit.jupiter.api.Test;

class RoleTest extends BkUserTestSupport {

    @Resource
    private SysBkRoleResourceService roleResourceService;

    @Resource
    private RoleService roleService;

    /**
     * Fixture beans for the copy test: Flagged has a boolean and a name, while Counted has a name
     * and an int with no counterpart in Flagged.
     */
    @Data
    public static class Flagged implements Serializable {
        private static final long serialVersionUID = 1L;
        private boolean enabled;
        private String name;
    }

    @Data
    public static class Counted {
        private String name;
        private int count;
    }

    /**
     * Page 1 of up to 100 rows; fastjson drops null map values by default, so page(null, ...)
     * sends no name filter.
     */
    private JSONObject page(String roleName, String token) throws Exception {
        return post("/role/searchRoleList", map("pageNum", 1, "pageSize", 100, "roleName", roleName), token);
    }

    /**
     * Finds a node by rescId, or fails the test and lists the nodes that were there.
     */
    private static JSONObject node(JSONArray nodes, String rescId) {
        for (int i = 0; i < nodes.size(); i++) {
            if (rescId.equals(nodes.getJSONObject(i).getString("rescId"))) {
                return nodes.getJSONObject(i);
            }
        }
        throw new AssertionError(rescId + " not in " + nodes);
    }

    /**
     * Keeps the nodes' order, so tests can check sorting.
     */
    private static List<String> ids(JSONArray nodes) {
        String[] ids = new String[nodes.size()];
        for (int i = 0; i < nodes.size(); i++) {
            ids[i] = nodes.getJSONObject(i).getString("rescId");
        }
        return Arrays.asList(ids);
    }

    /**
     * A first-level menu with two second-level menus (added in reverse order) and a button under the second one.
     */
    private String menuTree(String admin) throws Exception {
        String top = unique("top");
        assertCode("00000", post("/menu/addFirstMenu", map("firstMenuName", top, "firstMenuCodeName", top, "order", 9), admin));
        // Menu b is added first with order 2 and menu a second with order 1, so a tree sorted by
        // order lists a before b.
        assertCode("00000", post("/menu/addSecondMenus", map("firstMenuCodeName", top, "type", 1, "secondMenuName", top + "b", "secondMenuCodeName", top + "b", "order", 2), admin));
        assertCode("00000", post("/menu/addSecondMenus", map("firstMenuCodeName", top, "type", 1, "secondMenuName", top + "a", "secondMenuCodeName", top + "a", "order", 1), admin));
        assertCode("00000", post("/menu/addThirdButton", map("secondMenuCodeName", top + "b", "secondMenuType", 1, "type", 2, "thirdMenuName", top + "c", "thirdMenuCodeName", top + "c", "order", 1), admin));
        return top;
    }

    @Test
    void pageLeavesOutAdminAndFiltersByName() throws Exception {
        String admin = adminToken();
        String roleId = newRole(admin, "roleManage");
        JSONObject all = page(null, admin);
        assertCode("00000", all);
        // Searches the raw JSON, so no row anywhere in the page may carry roleId admin.
        assertFalse(all.toJSONString().contains("\"roleId\":\"admin\""));
        assertCode("00000", page("admin", admin));
        // Even a name filter of "admin" finds nothing.
        assertEquals(0, page("admin", admin).getJSONObject("data").getIntValue("total"));

        // The role id goes in the roleName field, and the test expects that filter to find exactly
        // this one role.
        JSONObject filtered = page(roleId, admin);
        assertEquals(1, filtered.getJSONObject("data").getIntValue("total"));
        assertEquals(roleId, filtered.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("roleId"));
    }

    @Test
    void wholeTreeThreeLevelsByOrder() throws Exception {
        String admin = adminToken();
        String top = menuTree(admin);
        JSONObject tree = get("/role/searchRescTree", admin);
        assertCode("00000", tree);
        // Second-level nodes sit under child, and a before b follows their order numbers, not the
        // order they were added in.
        JSONArray second = node(tree.getJSONArray("data"), top).getJSONArray("child");
        assertEquals(Arrays.asList(top + "a", top + "b"), ids(second));
        assertEquals(Collections.singletonList(top + "c"), ids(node(second, top + "b").getJSONArray("child")));
    }

    @Test
    void ownTreeIsNestedFromTheRolesResources() throws Exception {
        String admin = adminToken();
        String top = menuTree(admin);
        // The role holds the top menu, b and its button c, but not a.
        String token = newUserToken(admin, newRole(admin, top, top + "b", top + "c"));

        JSONObject tree = get("/role/searchRescTreeByUserId", token);
        assertCode("00000", tree);
        // Only resources the role holds appear: a single top-level node, with the button c under
        // b.
        assertEquals(Collections.singletonList(top), ids(tree.getJSONArray("data")));
        JSONObject second = node(tree.getJSONArray("data").getJSONObject(0).getJSONArray("child"), top + "b");
        assertEquals(Collections.singletonList(top + "c"), ids(second.getJSONArray("child")));
    }

    @Test
    void roleDetailListsItsResources() throws Exception {
        String admin = adminToken();
        // The detail is expected to list the ids in the order they were saved: roleManage, then
        // userManage.
        String roleId = newRole(admin, "roleManage", "userManage");
        JSONObject detail = get("/role/searchRoleDetail?roleId=" + roleId, admin);
        assertCode("00000", detail);
        assertEquals(Arrays.asList("roleManage", "userManage"), strings(detail, "data", "rescIds"));
    }

    @Test
    void createRenameReplaceAndDelete() throws Exception {
        String admin = adminToken();
        String roleId = newRole(admin, "roleManage");
        String newName = unique("renamed");
        // The same saveRole call with a roleId renames the role and replaces its resources instead
        // of creating a new role.
        assertCode("00000", post("/role/saveRole?roleId=" + roleId + "&roleName=" + newName + "&resourceIds=userManage", admin));

        JSONObject detail = get("/role/searchRoleDetail?roleId=" + roleId, admin);
        assertEquals(newName, detail.getJSONObject("data").getString("roleName"));
        assertEquals(Collections.singletonList("userManage"), strings(detail, "data", "rescIds"));
        List<SysBkRoleResource> links = roleResourceService.lambdaQuery().eq(SysBkRoleResource::getRoleId, roleId).list();
        // The replaced link stays in the table with deleted set to 1.
        assertTrue(links.stream().anyMatch(link -> "roleManage".equals(link.getResourceId()) && link.getDeleted() == 1));

        assertCode("00000", post("/role/deleteRole?roleId=" + roleId, admin));
        // After deletion the role no longer appears in the page.
        assertEquals(0, page(roleId, admin).getJSONObject("data").getIntValue("total"));
    }

    @Test
    void roleWithoutLiveResourcesIsRenamedOrDeleted() throws Exception {
        String admin = adminToken();
        String renamed = newRole(admin, "roleManage");
        String deleted = newRole(admin, "roleManage");
        // Soft-deletes every resource link of both roles directly, leaving both roles with no live
        // resource.
        roleResourceService.lambdaUpdate().set(SysBkRoleResource::getDeleted, 1).in(SysBkRoleResource::getRoleId, renamed, deleted).update();

        // The update still succeeds and leaves userManage as the role's only resource.
        assertCode("00000", post("/role/saveRole?roleId=" + renamed + "&roleName=" + unique("renamed") + "&resourceIds=userManage", admin));
        assertEquals(Collections.singletonList("userManage"), strings(get("/role/searchRoleDetail?roleId=" + renamed, admin), "data", "rescIds"));
        assertCode("00000", post("/role/deleteRole?roleId=" + deleted, admin));
        assertEquals(0, page(deleted, admin).getJSONObject("data").getIntValue("total"));
    }

    @Test
    void adminIsTheRoleIdNotTheName() throws Exception {
        String roleId = newRole(adminToken(), "roleManage");
        // Renames the role to admin through the service, bypassing the endpoint's name checks.
        roleService.saveRoleByRoleId("admin", roleId);
        try {
            // isAdmin goes by role id: a role named admin is not admin, while the id admin is.
            assertFalse(roleService.isAdmin(roleId));
            assertTrue(roleService.isAdmin("admin"));
        } finally {
            // Renames the role in finally, so no role stays named admin even when an assertion
            // fails.
            roleService.saveRoleByRoleId(unique("role"), roleId);
        }
    }

    @Test
    void rolePageCopyKeepsEveryFieldOrFails() throws Exception {
        Flagged flagged = new Flagged();
        flagged.setEnabled(true);
        flagged.setName("n");
        // A copy to the same type equals the source, so the boolean enabled flag survives.
        assertEquals(flagged, CopyUtil.beanToBean(flagged, Flagged.class));
        // The source has no count, so Counted's count stays 0.
        assertEquals(0, CopyUtil.beanToBean(flagged, Counted.class).getCount());
        // A list mixing a bean with an Integer is expected to throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> CopyUtil.listToList(Arrays.asList(flagged, 1), Counted.class));
    }

    @Test
    void badNamesAndIdsAreRefused() throws Exception {
        String admin = adminToken();
        // Each of these is refused with 30001: the name admin, an unknown resource id, a name
        // already taken, and deleting an unknown role.
        assertCode("30001", post("/role/saveRole?roleName=admin&resourceIds=roleManage", admin));
        assertCode("30001", post("/role/saveRole?roleName=" + unique("r") + "&resourceIds=" + unique("nothing"), admin));
        String roleId = newRole(admin, "roleManage");
        // Reads back the generated name so it can be reused as a taken one.
        String taken = page(roleId, admin).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("roleName");
        assertCode("30001", post("/role/saveRole?roleName=" + taken + "&resourceIds=roleManage", admin));
        assertCode("30001", post("/role/deleteRole?roleId=" + unique("nobody"), admin));
    }

    @Test
    void roleManageResourceLetsIn() throws Exception {
        String admin = adminToken();
        // roleManage alone gives a user a one-node tree and access to the role page.
        String token = newUserToken(admin, newRole(admin, "roleManage"));
        JSONObject tree = get("/role/searchRescTreeByUserId", token);
        assertEquals(Collections.singletonList("roleManage"), ids(tree.getJSONArray("data")));
        assertCode("00000", page(null, token));

        // A user holding only userManage gets 30001 from the role page.
        assertCode("30001", page(null, newUserToken(admin, newRole(admin, "userManage"))));
    }
}
