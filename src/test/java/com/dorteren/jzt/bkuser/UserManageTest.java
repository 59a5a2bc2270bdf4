/*
 * Covers user management through the HTTP endpoints: the permission page, the grant form, a cached
 * user lookup, new users and password resets that send mail, role changes that end sessions,
 * deletion, and refusals. The Redis caching aspects are also woven onto a plain Links object with
 * AspectJProxyFactory, outside Spring. Passwords are always read from received mail, and each test
 * creates its own users and roles.
 */
package com.dorteren.jzt.bkuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorteren.jzt.bkuser.common.aop.cache.RedisAop;
import com.dorteren.jzt.bkuser.common.aop.cache.RedisPointcut;
import com.dorteren.jzt.bkuser.common.aop.cache.RedisUpdateAop;
import com.dorteren.jzt.bkuser.common.utils.SensitiveAesUtil;
import com.dorteren.jzt.bkuser.domain.SysBkUserRole;
import com.dorteren.jzt.bkuser.service.role.RoleService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;

class UserManageTest extends BkUserTestSupport {

    @Resource
    private RoleService roleService;

    @Resource
    private RedisPointcut redisPointcut;

    /**
     * Cached lookups as a service declares them: a two-part key, a list of entities, and updates.
     */
    public static class Links {
        /**
         * Counts real invocations; a cache hit leaves it unchanged, which is how the test detects
         * hits.
         */
        int calls;

        /**
         * The key names both arguments, so the aspect keys on the pair.
         */
        @RedisAop(key = "userId:roleId")
        public List<SysBkUserRole> links(String userId, String roleId) {
            calls++;
            // Calls grant on this, not on the proxy, so grant's update aspect does not run from
            // here.
            return Collections.singletonList(grant(userId, roleId));
        }

        /**
         * Marked as an update; the final count in the test shows that calling it through the proxy
         * clears the cached lookup.
         */
        @RedisUpdateAop
        public SysBkUserRole grant(String userId, String roleId) {
            SysBkUserRole link = new SysBkUserRole();
            link.setUserId(userId);
            link.setRoleId(roleId);
            return link;
        }

        /**
         * The body is empty; only the annotation matters.
         */
        @RedisUpdateAop
        public void reset() {
        }
    }

    /**
     * keyWord is matched against the email, with a page of up to 10 rows.
     */
    private JSONObject pageByEmail(String email, String token) throws Exception {
        return post("/userManage/getRolePermissions", map("pageNum", 1, "pageSize", 10, "keyWord", email), token);
    }

    @Test
    void pageListsUsersWithRoleNamesAndLastOperator() throws Exception {
        String admin = adminToken();
        String roleId = newRole(admin, "roleManage");
        // The role name is read from the service, because newRole returns only the id.
        String roleName = roleService.selectRoleByRoleId(roleId).getRoleName();
        String email = newEmail();
        String userId = newUser(admin, email, roleId);

        JSONObject page = pageByEmail(email, admin);
        assertCode("00000", page);
        assertEquals(1, page.getJSONObject("data").getIntValue("total"));
        JSONObject row = page.getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(userId, row.getString("userId"));
        assertEquals(email, row.getString("email"));
        // The admin who created the user is recorded as its last operator.
        assertEquals(ADMIN_EMAIL, row.getString("lastOperator"));
        assertEquals(Collections.singletonList(roleName), strings(row, "roleNames"));
    }

    @Test
    void userRoleInfoForTheGrantForm() throws Exception {
        String admin = adminToken();
        String roleId = newRole(admin, "roleManage");
        String email = newEmail();
        String userId = newUser(admin, email, roleId);

        JSONObject info = get("/userManage/getUserRoleInfo?userId=" + userId, admin);
        assertCode("00000", info);
        assertEquals(email, info.getJSONObject("data").getString("email"));
        assertEquals(Collections.singletonList(roleId), strings(info, "data", "roleIds"));
    }

    @Test
    void userLookupIsServedFromTheCache() throws Exception {
        String admin = adminToken();
        String userId = newUser(admin, newEmail());
        assertCode("00000", get("/userManage/getUserRoleInfo?userId=" + userId, admin));

        // The key under which the test expects the user lookup to be cached.
        String key = "jzt-bkuser-UserServiceImpl-getUserByUserId:" + userId;
        JSONObject cached = JSON.parseObject((String) cacheService.get(key));
        assertEquals(userId, cached.getString("userId"));
        // The email is stored encrypted in the cached JSON, so the planted value is encrypted the
        // same way.
        cached.put("email", SensitiveAesUtil.encrypt("cached@jzt.example"));
        cacheService.set(key, cached.toJSONString(), 30);
        // The planted email comes back, which shows the second request was served from the cache.
        assertEquals("cached@jzt.example", get("/userManage/getUserRoleInfo?userId=" + userId, admin).getJSONObject("data").getString("email"));
    }

    @Test
    void cacheKeepsArgumentSetsApartAndUpdatesClearIt() {
        Links target = new Links();
        AspectJProxyFactory factory = new AspectJProxyFactory(target);
        // Uses a class-based proxy, since Links implements no interface.
        factory.setProxyTargetClass(true);
        // Weaves the Spring bean's aspect onto the plain object.
        factory.addAspect(redisPointcut);
        Links links = factory.getProxy();
        String id = unique("k");

        // The pairs ("<id>1", "23") and ("<id>12", "3") both concatenate to "<id>123"; the test
        // requires separate entries: two real calls, then a repeat of the first pair that is
        // served as a hit.
        links.links(id + "1", "23");
        assertEquals(id + "12", links.links(id + "12", "3").get(0).getUserId());
        SysBkUserRole cached = links.links(id + "1", "23").get(0);
        assertEquals("23", cached.getRoleId());
        assertEquals(2, target.calls);

        // Both updates go through the proxy, and the count of 3 shows the next lookup calls the
        // target again.
        links.grant(id + "1", "23");
        links.reset();
        assertEquals("23", links.links(id + "1", "23").get(0).getRoleId());
        assertEquals(3, target.calls);
    }

    @Test
    void createdUserGetsMailedPasswordThatLogsIn() throws Exception {
        String email = newEmail();
        String userId = newUser(adminToken(), email);
        JSONObject login = login(email, mailedPassword(email));
        assertCode("00000", login);
        assertEquals(userId, login.getJSONObject("data").getString("userId"));
    }

    @Test
    void changeRolesReplacesLinksAndClearsSession() throws Exception {
        String admin = adminToken();
        String oldRole = newRole(admin, "roleManage");
        String newRole = newRole(admin, "userManage");
        String email = newEmail();
        String userId = newUser(admin, email, oldRole);
        String userToken = token(email, mailedPassword(email));

        // Sends only userId and new roleIds, which replaces the user's roles.
        JSONObject response = post("/userManage/saveOrUpdateUserRole", map("userId", userId, "roleIds", Arrays.asList(newRole)), admin);
        assertCode("00000", response);
        // After the change, the user's earlier token is rejected with 20001.
        assertCode("20001", get("/user/getBackEndUserInfo", userToken));

        JSONObject detail = post("/userManage/getUserRoleDetail", map("userId", userId), admin);
        assertCode("00000", detail);
        assertEquals(email, detail.getJSONObject("data").getString("email"));
        assertEquals(Collections.singletonList(newRole), strings(detail, "data", "roleIdList"));
    }

    @Test
    void deletedUserIsGoneWithItsRoles() throws Exception {
        String admin = adminToken();
        String email = newEmail();
        String userId = newUser(admin, email);

        assertCode("00000", post("/userManage/deleteUserRole?userId=" + userId, admin));
        assertEquals(0, pageByEmail(email, admin).getJSONObject("data").getIntValue("total"));
        assertTrue(roleService.getUserRoleListByUserId(userId).isEmpty());
        // The deleted user's mailed password no longer logs in, giving 20009.
        assertCode("20009", login(email, mailedPassword(email)));
    }

    @Test
    void resetPasswordMailsANewPasswordThatLogsIn() throws Exception {
        String admin = adminToken();
        String email = newEmail();
        String userId = newUser(admin, email);
        String first = mailedPassword(email);

        assertCode("00000", post("/userManage/resetUserPassword?userId=" + userId, admin));
        String second = mailedPassword(email);
        // The reset mails a second password, and mailedPassword now returns that newer one.
        assertNotEquals(first, second);
        assertCode("20009", login(email, first));
        assertCode("00000", login(email, second));
    }

    @Test
    void adminRoleIsNotGrantedAndEmailIsRegisteredOnce() throws Exception {
        String admin = adminToken();
        // Granting the admin role is refused with 30001, and registering an already-registered
        // email with 20008.
        assertCode("30001", post("/userManage/saveOrUpdateUserRole", map("email", newEmail(), "roleIds", Arrays.asList("admin")), admin));
        assertCode("20008", post("/userManage/saveOrUpdateUserRole", map("email", ADMIN_EMAIL, "roleIds", Arrays.asList(newRole(admin, "roleManage"))), admin));
    }

    @Test
    void adminIsNeitherDeletedNorReset() throws Exception {
        String admin = adminToken();
        // The admin id is refused for both delete and reset, and the admin's session still works
        // afterwards.
        assertCode("30001", post("/userManage/deleteUserRole?userId=admin", admin));
        assertCode("30001", post("/userManage/resetUserPassword?userId=admin", admin));
        assertCode("00000", get("/user/getBackEndUserInfo", admin));
    }

    @Test
    void userWithoutUserManageIsRefused() throws Exception {
        String admin = adminToken();
        JSONObject response = pageByEmail(ADMIN_EMAIL, newUserToken(admin, newRole(admin, "roleManage")));
        // roleManage alone is not enough: the response has 30001 and the expected message text.
        assertCode("30001", response);
        assertEquals("权限验证未通过", response.getString("msg"));

        // userManage is enough for the permission page.
        assertCode("00000", pageByEmail(ADMIN_EMAIL, newUserToken(admin, newRole(admin, "userManage"))));
    }
}
