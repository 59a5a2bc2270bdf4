/*
 * Base for the integration tests, which drive the app's HTTP endpoints through MockMvc with a
 * shared SMTP server catching outgoing mail. Helpers build the RSA-encrypted login, plant a
 * captcha in the cache, create roles and users, and read passwords back out of received mail. They
 * chain: newUserToken calls newUser, which may first call newRole, and then token logs in with the
 * password found by mailedPassword. Names and emails come from unique, so tests can share one
 * database without their rows clashing.
 */
package com.dorteren.jzt.bkuser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorteren.jzt.bkuser.common.constant.JztBkUserConstant;
import com.dorteren.jzt.common.cache.CacheService;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.crypto.Cipher;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The whole program on MariaDB and Redis, called over MockMvc, with an SMTP server of its own.
 */
@SpringBootTest(classes = BkUserApplication.class, properties = "jzt.bkuser.mail.port=3465")
@AutoConfigureMockMvc
public abstract class BkUserTestSupport {

    protected static final String ADMIN_EMAIL = "admin@jzt.example";

    /**
     * Port 3465 matches the mail port property set on the annotation, so the app's outgoing mail
     * lands in this server; authentication is disabled so the app's credentials are not checked.
     */
    protected static final GreenMail MAIL = new GreenMail(new ServerSetup(3465, "127.0.0.1", "smtp"))
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    static {
        // Started in a static block so the server is up before the Spring context loads and before
        // any test sends mail; nothing in this class stops it.
        MAIL.start();
    }

    @Resource
    protected MockMvc mvc;

    @Resource
    protected CacheService cacheService;

    @Value("${jzt.bkuser.rsaPrivateKey}")
    private String rsaPrivateKey;

    /**
     * Appends System.nanoTime in base 36; for example a nanoTime of 1000 is "rs" (27·36 + 28), so
     * unique("u") gives "urs". Two calls in the same nanosecond would return the same value.
     */
    protected static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    protected static String newEmail() {
        return unique("u") + "@jzt.example";
    }

    /**
     * The password as a client sends it: RSA with the public half of the configured key, Base64.
     */
    protected String rsa(String plain) throws Exception {
        // Rebuilds the public key from the private key's modulus and public exponent, so only the
        // configured private key is needed.
        KeyFactory factory = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(rsaPrivateKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, factory.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
        // Plaintext goes in as UTF-8 bytes; with PKCS#1 v1.5 padding it can be at most the key
        // size in bytes minus 11.
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A captcha code stored where the captcha endpoint stores the one it draws.
     */
    protected String captcha() {
        // Stored upper-cased while login sends it lower-cased, so logins in these tests pass only
        // if the captcha check ignores case.
        String code = unique("C").toUpperCase();
        // The code is both the key suffix and the value, and 60 is its time-to-live in the cache.
        cacheService.set(JztBkUserConstant.JZT_CAPTCHA_PREFIX + code, code, 60);
        return code;
    }

    /**
     * Sets the token header only when a token is given, then parses the UTF-8 body as JSON. The
     * HTTP status is not checked, so failures show only through the body's code.
     */
    protected JSONObject call(MockHttpServletRequestBuilder request, String token) throws Exception {
        if (token != null) {
            request.header("token", token);
        }
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    protected JSONObject get(String path, String token) throws Exception {
        // Every path is placed under the /jztbkuser prefix.
        return call(MockMvcRequestBuilders.get("/jztbkuser" + path), token);
    }

    /**
     * The body is serialised with fastjson and sent as JSON.
     */
    protected JSONObject post(String path, Object body, String token) throws Exception {
        return call(MockMvcRequestBuilders.post("/jztbkuser" + path).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)), token);
    }

    /**
     * Sends no body, so any arguments must travel in the path's query string, as the saveRole and
     * deleteRole calls do.
     */
    protected JSONObject post(String path, String token) throws Exception {
        return call(MockMvcRequestBuilders.post("/jztbkuser" + path), token);
    }

    /**
     * Arguments alternate key and value, so map("a", 1, "b", 2) gives {a=1, b=2}. An odd count
     * throws ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    protected static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    protected static void assertCode(String code, JSONObject response) {
        // The whole response is passed as the failure message, so a wrong code shows the full
        // body.
        assertEquals(code, response.getString("code"), response.toJSONString());
    }

    protected JSONObject login(String email, String password) throws Exception {
        // Each login plants a fresh captcha, sends it lower-cased together with the encrypted
        // password, and sends no token.
        return post("/user/login", map("email", email, "password", rsa(password), "verifyCode", captcha().toLowerCase()), null);
    }

    protected String token(String email, String password) throws Exception {
        JSONObject response = login(email, password);
        // Fails the test unless login returns code 00000, then reads data.token.
        assertCode("00000", response);
        return response.getJSONObject("data").getString("token");
    }

    protected String adminToken() throws Exception {
        // Needs an admin account with this email and password already in the database.
        return token(ADMIN_EMAIL, "Admin1234");
    }

    /**
     * Creates a role holding the given resources; answers its id.
     */
    protected String newRole(String adminToken, String... resourceIds) throws Exception {
        String roleName = unique("role");
        // saveRole takes its arguments as query parameters, with resource ids comma-joined, e.g.
        // roleManage,userManage.
        assertCode("00000", post("/role/saveRole?roleName=" + roleName + "&resourceIds=" + String.join(",", resourceIds), adminToken));
        // Searches by the unique name and takes the first row's roleId.
        JSONObject page = post("/role/searchRoleList", map("roleName", roleName), adminToken);
        return page.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("roleId");
    }

    /**
     * Creates a user through user management, with the given roles or else a role holding roleManage;
     * answers its id.
     */
    protected String newUser(String adminToken, String email, String... roleIds) throws Exception {
        if (roleIds.length == 0) {
            roleIds = new String[]{newRole(adminToken, "roleManage")};
        }
        // userType is always staff. Creating the user also mails its password, which newUserToken
        // and the tests read back with mailedPassword.
        JSONObject response = post("/userManage/saveOrUpdateUserRole", map("email", email, "roleIds", Arrays.asList(roleIds), "userType", "staff"), adminToken);
        assertCode("00000", response);
        return response.getString("data");
    }

    /**
     * A new user with the given roles, logged in with its mailed password; answers its token.
     */
    protected String newUserToken(String adminToken, String... roleIds) throws Exception {
        String email = newEmail();
        newUser(adminToken, email, roleIds);
        return token(email, mailedPassword(email));
    }

    /**
     * The password in the newest mail to this address.
     */
    protected static String mailedPassword(String email) throws Exception {
        // The last received message is taken as the newest, so after a reset the second password
        // is returned.
        MimeMessage[] messages = MAIL.getReceivedMessagesForDomain(email);
        assertTrue(messages.length > 0, "no mail to " + email);
        // Captures the word characters after the password label up to the next '<', so the mail
        // body is expected to be HTML.
        Matcher matcher = Pattern.compile("密码：(\\w+)<").matcher(text(messages[messages.length - 1]));
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    /**
     * Flattens nested multiparts by concatenating each part's text in order; a part that is not
     * multipart goes through String.valueOf.
     */
    private static String text(Part part) throws Exception {
        Object content = part.getContent();
        if (!(content instanceof Multipart)) {
            return String.valueOf(content);
        }
        StringBuilder sb = new StringBuilder();
        Multipart multipart = (Multipart) content;
        for (int i = 0; i < multipart.getCount(); i++) {
            sb.append(text(multipart.getBodyPart(i)));
        }
        return sb.toString();
    }

    /**
     * Walks nested objects by key, e.g. strings(r, "data", "rescIds") reads r.data.rescIds, then
     * re-parses that node as a list of strings; an intermediate node that is not an object throws
     * ClassCastException.
     */
    protected static List<String> strings(JSONObject response, String... path) {
        Object node = response;
        for (String key : path) {
            node = ((JSONObject) node).get(key);
        }
        return JSON.parseArray(JSON.toJSONString(node), String.class);
    }
}
