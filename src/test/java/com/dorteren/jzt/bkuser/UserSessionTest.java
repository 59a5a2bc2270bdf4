/*
 * Exercises the back-end user endpoints (captcha, login, token checks, logout, password changes
 * and lockout) through MockMvc, judging each step by the JSON answer code and, where the effect is
 * not visible in the answer, by reading Redis or the user table directly. Tests that change an
 * account first create a fresh user by a new email with the admin token, read its mailed password,
 * then log in, so one test's lockout or password change never touches the shared admin account.
 * State shared with other tests, such as the password-expiry flag on the record service, is
 * switched on only inside try and switched back in finally.
 */
package com.dorteren.jzt.bkuser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.dorteren.jzt.bkuser.common.constant.JztBkUserConstant;
import com.dorteren.jzt.bkuser.common.utils.DateUtils;
import com.dorteren.jzt.bkuser.common.utils.JWT;
import com.dorteren.jzt.bkuser.dao.SysBkUserMapper;
import com.dorteren.jzt.bkuser.domain.SysBkUser;
import com.dorteren.jzt.bkuser.service.user.ISysBkPasswordRecordService;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

class UserSessionTest extends BkUserTestSupport {

    /**
     * Used to inspect and adjust session and captcha keys directly, bypassing the application.
     */
    @Resource
    private StringRedisTemplate redis;

    @Resource
    private SysBkUserMapper userMapper;

    @Resource
    private ISysBkPasswordRecordService passwordRecordService;

    @Test
    void captchaIsDrawnAndStoredForLogin() throws Exception {
        // Snapshot of captcha keys taken before the request, so the set difference below isolates
        // the one key this request added even if other keys already exist.
        Set<String> before = redis.keys(JztBkUserConstant.JZT_CAPTCHA_PREFIX + "*");
        MockHttpServletResponse response = mvc.perform(MockMvcRequestBuilders.get("/jztbkuser/user/captcha")).andReturn().getResponse();
        assertEquals("image/png", response.getContentType());
        // The first four bytes must be the PNG signature, proving a real image was written and not
        // just the content type set.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(response.getContentAsByteArray(), 4));

        Set<String> added = new HashSet<>(redis.keys(JztBkUserConstant.JZT_CAPTCHA_PREFIX + "*"));
        added.removeAll(before);
        assertEquals(1, added.size());
        String key = added.iterator().next();
        String code = redis.opsForValue().get(key);
        // The key is the prefix plus the upper-cased code, and the login below sends the code
        // lower-cased and still succeeds, so matching ignores case.
        assertEquals(JztBkUserConstant.JZT_CAPTCHA_PREFIX + code.toUpperCase(), key);
        // A positive TTL means the captcha was stored with an expiry rather than permanently.
        assertTrue(redis.getExpire(key) > 0);

        JSONObject login = post("/user/login", map("email", ADMIN_EMAIL, "password", rsa("Admin1234"), "verifyCode", code.toLowerCase()), null);
        assertCode("00000", login);
    }

    @Test
    void passwordRuleComesFromConfig() throws Exception {
        JSONObject response = get("/user/getPasswordRule", null);
        assertCode("00000", response);
        assertEquals("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{8,20}$", response.getString("data"));
    }

    @Test
    void loginAnswersTokenUserIdAndResources() throws Exception {
        JSONObject response = post("/user/login", map("email", ADMIN_EMAIL, "password", rsa("Admin1234"),
                "verifyCode", captcha(), "includeResources", "Y"), null);
        assertCode("00000", response);
        JSONObject data = response.getJSONObject("data");
        assertEquals("admin", data.getString("userId"));
        // The JWT id must be the user id, a '#', then 64 lowercase hex characters.
        assertTrue(JWT.getClaims(data.getString("token")).getId().matches("admin#[0-9a-f]{64}"));
        assertTrue(data.getJSONArray("resources").toJSONString().contains("\"rescId\":\"userManage\""));
    }

    @Test
    void tokenPassesAndRenewsSessionWhileNoTokenIsRefused() throws Exception {
        String token = adminToken();
        // Session entries are keyed by the MD5 hex of the token; the TTL is cut to 100 seconds so
        // that a TTL above 100 after the request proves the request renewed it.
        String key = "JZT-USER-ACCESS-TOKEN:" + DigestUtils.md5Hex(token);
        redis.expire(key, 100, TimeUnit.SECONDS);

        JSONObject info = get("/user/getBackEndUserInfo", token);
        assertCode("00000", info);
        assertEquals(ADMIN_EMAIL, info.getJSONObject("data").getString("email"));
        assertTrue(redis.getExpire(key) > 100);

        assertCode("20001", get("/user/getBackEndUserInfo", null));
        assertCode("20001", get("/user/getBackEndUserInfo", "not-a-token"));
    }

    @Test
    void logoutEndsTheToken() throws Exception {
        String token = adminToken();
        assertCode("00000", post("/user/logout", token));
        assertCode("20001", get("/user/getBackEndUserInfo", token));
    }

    @Test
    void changeOwnPasswordEndsSessionAndNewPasswordLogsIn() throws Exception {
        String email = newEmail();
        newUser(adminToken(), email);
        String password = mailedPassword(email);
        String token = token(email, password);

        JSONObject response = post("/user/setBkUserPassword", map("verifyCode", captcha(),
                "oldPassword", rsa(password), "newPassword", rsa("Changed123")), token);
        assertCode("00000", response);
        assertCode("20001", get("/user/getBackEndUserInfo", token));
        // After the change the old password is answered like any wrong password rather than with a
        // token or session error.
        assertCode("20009", login(email, password));
        assertCode("00000", login(email, "Changed123"));
    }

    @Test
    void expiredPasswordIsChangedByEmailWithoutToken() throws Exception {
        String email = newEmail();
        String userId = newUser(adminToken(), email);
        String password = mailedPassword(email);
        // Backdating created_date by four months makes the account's password look old once the
        // expiry check is turned on.
        userMapper.update(null, new UpdateWrapper<SysBkUser>().set("created_date", DateUtils.addMonth(new Date(), -4)).eq("user_id", userId));

        // The service bean is a proxy; the field has to be set on the unwrapped target or the
        // running code would not see it.
        Object recordService = AopTestUtils.getTargetObject(passwordRecordService);
        ReflectionTestUtils.setField(recordService, "isCheckPwdExpire", true);
        try {
            assertCode("20004", login(email, password));
            // Sending the new password as plain text instead of RSA-encrypted is refused with
            // 30001 before any change is made.
            assertCode("30001", post("/user/setBkUserPasswordByEmail", map("email", email, "verifyCode", captcha(),
                    "oldPassword", rsa(password), "newPassword", "Plain1234"), null));
            JSONObject response = post("/user/setBkUserPasswordByEmail", map("email", email, "verifyCode", captcha(),
                    "oldPassword", rsa(password), "newPassword", rsa("ByEmail123")), null);
            assertCode("00000", response);
            assertCode("00000", login(email, "ByEmail123"));
        } finally {
            ReflectionTestUtils.setField(recordService, "isCheckPwdExpire", false);
        }
    }

    @Test
    void userTypeByEmail() throws Exception {
        String admin = adminToken();
        String email = newEmail();
        newUser(admin, email);
        JSONObject response = get("/user/searchUserTypeByEmail?email=" + email, admin);
        assertCode("00000", response);
        assertEquals("staff", response.getString("data"));
        assertCode("20006", get("/user/searchUserTypeByEmail?email=" + newEmail(), admin));
    }

    @Test
    void wrongCaptchaIsRefused() throws Exception {
        // A captcha is issued first so the refusal comes from the mismatch with "NOPE", not from a
        // missing captcha.
        captcha();
        JSONObject response = post("/user/login", map("email", ADMIN_EMAIL, "password", rsa("Admin1234"), "verifyCode", "NOPE"), null);
        assertCode("30002", response);
    }

    @Test
    void wrongPasswordsCountUpThenLockTheAccount() throws Exception {
        String email = newEmail();
        newUser(adminToken(), email);
        String password = mailedPassword(email);
        // This first attempt sends the wrong password unencrypted and gets 30001; the loop below
        // still starts counting at 1, so this attempt is not counted as a wrong password.
        assertCode("30001", post("/user/login", map("email", email, "password", "Wrong1234", "verifyCode", captcha()), null));
        // With a limit of 5, for example, attempts answer 20009 with counts 1 to 4, and the fifth
        // answers 20005; after that even the correct password is refused with 20005.
        for (int times = 1; times < JztBkUserConstant.MAX_LOGIN_ERROR_TIMES; times++) {
            JSONObject response = login(email, "Wrong1234");
            assertCode("20009", response);
            assertEquals(times, response.getIntValue("data"));
        }
        assertCode("20005", login(email, "Wrong1234"));
        assertCode("20005", login(email, password));
    }

    @Test
    void userOutsideItsValidityDatesIsRefused() throws Exception {
        String email = newEmail();
        String admin = adminToken();
        // The validity end date is one day (86400000 ms) in the past, so the account exists but is
        // already out of its valid range when it logs in.
        post("/userManage/saveOrUpdateUserRole", map("email", email, "roleIds", Arrays.asList(newRole(admin, "roleManage")),
                "validEndDate", System.currentTimeMillis() - 86400000L), admin);
        JSONObject response = login(email, mailedPassword(email));
        assertCode("20003", response);
    }

    @Test
    void newPasswordOutsideTheRuleOrNotEncryptedIsRefused() throws Exception {
        String email = newEmail();
        newUser(adminToken(), email);
        String password = mailedPassword(email);
        String token = token(email, password);
        // "alllowercase" fails the rule checked in passwordRuleComesFromConfig because it has no
        // upper-case letter and no digit.
        JSONObject response = post("/user/setBkUserPassword", map("verifyCode", captcha(),
                "oldPassword", rsa(password), "newPassword", rsa("alllowercase")), token);
        assertCode("20007", response);
        assertCode("30001", post("/user/setBkUserPassword", map("verifyCode", captcha(),
                "oldPassword", rsa(password), "newPassword", "Plain1234"), token));
        // Logging in with the old password still succeeds, proving neither refused request changed
        // it.
        assertCode("00000", login(email, password));
    }
}
