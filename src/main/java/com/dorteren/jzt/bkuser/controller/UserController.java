/*
 * REST endpoints under /jztbkuser/user for the captcha image, the password rule, login, logout,
 * the caller's account info and password changes. The captcha endpoint writes each code to the
 * shared CacheService under a prefix plus the code. Login, logout and both password changes return
 * the RespEntity that UserService builds, while the info endpoints wrap service results in a
 * success body. setBkUserPasswordByEmail is marked @NoNeedLogin.
 */
package com.dorteren.jzt.bkuser.controller;

import com.dorteren.jzt.bkuser.common.annotation.NoNeedLogin;
import com.dorteren.jzt.bkuser.common.constant.JztBkUserConstant;
import com.dorteren.jzt.bkuser.common.constant.ParamKeyConstant;
import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.common.returns.RespEntity;
import com.dorteren.jzt.bkuser.domain.SysConfig;
import com.dorteren.jzt.bkuser.param.BackEndLoginParam;
import com.dorteren.jzt.bkuser.param.SetBkUserPasswordParam;
import com.dorteren.jzt.bkuser.result.UserContext;
import com.dorteren.jzt.bkuser.service.SysConfigService;
import com.dorteren.jzt.bkuser.service.user.UserService;
import com.dorteren.jzt.common.cache.CacheService;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;

import javax.annotation.Resource;
import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 后台用户登录、登出及账号信息
 */
@RestController
@RequestMapping("/jztbkuser/user")
public class UserController {

    /**
     * The captcha alphabet has no I, O, 0 or 1, the characters easiest to confuse in the rendered
     * image.
     */
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    @Resource
    private UserService userService;

    @Resource
    private SysConfigService sysConfigService;

    @Resource
    private CacheService cacheService;

    /**
     * 图片验证码：缓存中以验证码大写为key保存十分钟，登录及修改密码时校验
     */
    @GetMapping("/captcha")
    public void captcha(HttpServletResponse response) throws IOException {
        // With start and end both 0, RandomStringUtils draws from the whole given array, so this
        // picks 4 characters from the alphabet with the SecureRandom.
        String code = RandomStringUtils.random(4, 0, 0, false, false, CAPTCHA_CHARS.toCharArray(), RANDOM);
        // The key is the code itself, so a check needs only the typed text. Every generated code
        // is already upper case, so upper-casing makes the match case-insensitive. Two live
        // captchas with the same code share one cache entry.
        cacheService.set(JztBkUserConstant.JZT_CAPTCHA_PREFIX + code.toUpperCase(), code, JztBkUserConstant.EXPIRE_TEN_MINUTE);

        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 100, 40);
        // Six lines with random ends and channels below 200 draw noise across the 100 by 40 image.
        for (int i = 0; i < 6; i++) {
            graphics.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
            graphics.drawLine(RANDOM.nextInt(100), RANDOM.nextInt(40), RANDOM.nextInt(100), RANDOM.nextInt(40));
        }
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
        for (int i = 0; i < code.length(); i++) {
            // Character channels stay below 150, darker on average than the noise lines.
            graphics.setColor(new Color(RANDOM.nextInt(150), RANDOM.nextInt(150), RANDOM.nextInt(150)));
            // Each character steps 22 pixels right from x=10, so the fourth starts at x=76, inside
            // the 100-pixel width.
            graphics.drawString(String.valueOf(code.charAt(i)), 10 + i * 22, 30);
        }
        graphics.dispose();
        response.setContentType("image/png");
        // no-store stops browsers and proxies from reusing an earlier image whose code may have
        // expired.
        response.setHeader("Cache-Control", "no-store");
        ImageIO.write(image, "png", response.getOutputStream());
    }

    @GetMapping("/getPasswordRule")
    public RespEntity getPasswordRule() {
        SysConfig sysConfig = sysConfigService.getSysConfig(ParamKeyConstant.REGEX_PASSWORD);
        // If there is no REGEX_PASSWORD config row, the result carries null data rather than an
        // error.
        return new RespEntity(RespCode.SUCCESS, sysConfig == null ? null : sysConfig.getParamValue());
    }

    @PostMapping("/login")
    public RespEntity login(HttpServletResponse response, @RequestBody BackEndLoginParam param) {
        // The service builds the whole RespEntity, so success and failure codes are decided there
        // rather than in this controller.
        return userService.login(response, param);
    }

    @PostMapping("/logout")
    public RespEntity logout(HttpServletRequest request, HttpServletResponse response) {
        return userService.logout(request, response);
    }

    @GetMapping("/getBackEndUserInfo")
    public RespEntity getBackEndUserInfo() {
        // The user id is taken from UserContext, so this returns the caller's own account info.
        return new RespEntity(RespCode.SUCCESS, userService.getBackEndUserInfo(UserContext.getUserContext().getUserId()));
    }

    @PostMapping("/setBkUserPassword")
    public RespEntity setBkUserPassword(@RequestBody SetBkUserPasswordParam param) {
        return userService.setBkUserPassword(param);
    }

    /**
     * 密码过期的用户没有token，凭邮箱和旧密码修改
     */
    @NoNeedLogin
    @PostMapping("/setBkUserPasswordByEmail")
    public RespEntity setBkUserPasswordByEmail(@RequestBody SetBkUserPasswordParam param) {
        // The service receives only the body, since no UserContext is required for this path.
        return userService.setBkUserPasswordByEmail(param);
    }

    @GetMapping("/searchUserTypeByEmail")
    public RespEntity searchUserTypeByEmail(@RequestParam("email") String email) {
        // Looks up the email given as a query parameter rather than the caller's own identity.
        return new RespEntity(RespCode.SUCCESS, userService.searchUserTypeByEmail(email));
    }
}
