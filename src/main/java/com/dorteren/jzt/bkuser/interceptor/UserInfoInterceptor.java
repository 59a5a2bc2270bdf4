/*
 * Authenticates requests from a "token" header before they reach a controller. checkNeedLogin lets
 * through non-method handlers and methods or classes marked NoNeedLogin with login() true. For
 * other requests, the token's MD5 hash must map to a cached, encrypted email. The user id then
 * comes from the JWT id claim, the cache entry is renewed, and the id and email are stored in
 * UserContext for PermissionInterceptor and the handlers. A missing or unknown token raises
 * BusinessException with USE_NOT_LOGIN.
 */
package com.dorteren.jzt.bkuser.interceptor;

import com.dorteren.jzt.bkuser.common.annotation.NoNeedLogin;
import com.dorteren.jzt.bkuser.common.constant.JztBkUserConstant;
import com.dorteren.jzt.bkuser.common.exception.BusinessException;
import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.common.utils.JWT;
import com.dorteren.jzt.bkuser.common.utils.SensitiveAesUtil;
import com.dorteren.jzt.bkuser.common.utils.StringUtil;
import com.dorteren.jzt.bkuser.domain.SysBkUser;
import com.dorteren.jzt.bkuser.result.CommonUser;
import com.dorteren.jzt.bkuser.result.UserContext;
import com.dorteren.jzt.common.cache.CacheService;

import io.jsonwebtoken.Claims;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Component
public class UserInfoInterceptor extends HandlerInterceptorAdapter {
    private static final Logger log = LoggerFactory.getLogger(UserInfoInterceptor.class);
    /**
     * Holds the token-hash to encrypted-email entries that decide whether a token counts as logged
     * in.
     */
    @Resource
    private CacheService cacheService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        //判断请求是否需要登录权限检查
        if (!this.checkNeedLogin(request, handler)) {
            return false;
        }
        return true;
    }

    //请求处理完成之后调用
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // This runs only when this preHandle returned true. It removes the context set in
        // checkNeedLogin.
        UserContext.removeUserContext();
    }

    private boolean checkNeedLoginAnnotation(NoNeedLogin needLoginAnnotation) {
        if (needLoginAnnotation != null && needLoginAnnotation.login()) {
            return true;
        }
        return false;
    }

    private boolean checkNeedLogin(HttpServletRequest request, Object handler) {
        if (handler instanceof HandlerMethod) {
            //判断当前方法或所在类是否有NoNeedLogin注解
            if (handler instanceof HandlerMethod) {
                NoNeedLogin methodLoginUserAnnotation = ((HandlerMethod) handler).getMethodAnnotation(NoNeedLogin.class);
                // The class-level annotation lets a whole controller opt out; either level on its
                // own is enough.
                NoNeedLogin classLoginUserAnnotation = ((HandlerMethod) handler).getMethod().getDeclaringClass().getAnnotation(NoNeedLogin.class);
                if (methodLoginUserAnnotation != null && methodLoginUserAnnotation.login()) {
                    return true;
                }
                if (classLoginUserAnnotation != null && classLoginUserAnnotation.login()) {
                    return true;
                }
            }
            String token = request.getHeader("token");
            // ObjectUtils.isEmpty treats both a missing header (null) and an empty string as no
            // token.
            if (ObjectUtils.isEmpty(token)){
                log.info("无效请求============请求方没有传入token");
                throw new BusinessException(RespCode.USE_NOT_LOGIN);
            }

            SysBkUser bkUser = new SysBkUser();
            // The cache is keyed by the token's MD5 hex digest, not the raw token, so the key
            // suffix is always 32 characters.
            String md5Token = DigestUtils.md5Hex(token);
            // The cached value is the user's email in encrypted form. Its presence is what marks
            // this token as logged in.
            String bkEmail = (String) cacheService.get("JZT-USER-ACCESS-TOKEN:" + md5Token);
            if (!StringUtil.isNotEmpty(bkEmail)) {
                log.info("无效请求============用户未登录");
                throw new BusinessException(RespCode.USE_NOT_LOGIN);
            }
            // Claims are read only after the cache check has passed.
            Claims claims = JWT.getClaims(token);
            String bkUserId = claims.getId();
            // The JWT id holds the user id, then '#', then more text, and only the part before the
            // first '#' is kept: "42#abc" gives "42". An id without '#' makes indexOf return -1,
            // and substring then throws StringIndexOutOfBoundsException.
            int separatorIndex = bkUserId.indexOf("#");
            bkUserId = bkUserId.substring(0, separatorIndex);
            String email = SensitiveAesUtil.decrypt(bkEmail);
            bkUser.setUserId(bkUserId);
            bkUser.setEmail(email);

            //延期
            cacheService.set("JZT-USER-ACCESS-TOKEN:" + md5Token, bkEmail, JztBkUserConstant.ACCESS_TOKEN_EXPIRE_SECONDS_FOR_BACKUP);
            CommonUser commonUser = new CommonUser();
            // bkUser only ever gets an id and email here, so status carries SysBkUser's default
            // value.
            commonUser.setEmail(bkUser.getEmail()).setUserId(bkUser.getUserId()).setStatus(bkUser.getStatus());
            // PermissionInterceptor reads the user id from this context later in the same request.
            UserContext.setLocalUserContext(commonUser);
        }
        // Non-method handlers skip all token checks.
        return true;
    }
}
