/*
 * Holds this module's constants: cache key parts, lifetimes in seconds, and token and captcha key
 * prefixes. It also holds settings that Spring injects from configuration. Because the class is a
 * component, Spring calls its instance setters when it creates the bean, and they copy each
 * property into a static field. Until then those static fields are null or zero.
 */
package com.dorteren.jzt.bkuser.common.constant;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 本模块常量
 */
@Component
public final class JztBkUserConstant {

    /**
     * This is the default RedisAop key. Without a parameter of this name its part is empty, so the
     * cache key is only the prefix ending in ":".
     */
    public static final String REDIS_DEFAULT_KEY = "noparam";
    /**
     * Every cache key starts with this, as in "jzt-bkuser-UserService-list:" followed by the
     * parameter values.
     */
    public static final String REDIS_DEFAULT_GROUP = "jzt-bkuser";

    /**
     * 十分钟
     */
    public static final long EXPIRE_TEN_MINUTE = 600L;
    /**
     * 半小时
     */
    public static final long EXPIRE_HALF_HOUR = 1800L;

    /**
     * 12小时
     */
    public static final long EXPIRE_ONE_DAY = 43200L;

    /**
     * 1小时
     */
    public static final long EXPIRE_ONE_HOUR = 3600L;

    /**
     * This stays null until setKEY runs.
     */
    public static String SENSITIVE_INFO_AES_KEY;

    public static final String PREFIX_JZT_USER_ACCESS_TOKEN = "JZT-USER-ACCESS-TOKEN:";


    /**
     * Set from configuration, or 14400 if the property is absent.
     */
    public static long ACCESS_TOKEN_EXPIRE_SECONDS_FOR_BACKUP;

    /**
     * This is the default lifetime for RedisAop and RedisUpdateAop, equal to EXPIRE_ONE_HOUR.
     */
    public static final long CACHE_EXPIRE_TIME = 3600L;

    public static int PASSWORD_TIMEOUT;

    public static final String JZT_CAPTCHA_PREFIX = "JZT:BKUSER:CAPTCHA:";

    public static int MAX_LOGIN_ERROR_TIMES;

    public static long MAX_ACCOUNT_LOCK_SECONDS;

    public static final long INPUT_ERROR_ACCOUNT_SECONDS = 300;

    public static final String ISSUER = "http://www.issuer.example";

    public static final String SUBJECT = "www.issuer.example";

    public static final long TTLMILLIS = -1;

    public static final String APP_CODE = "JztBkUser";

    public static final String TOKEN_KEY = "jzt_bk_auth_token";

    /**
     * The placeholder has no default, so Spring cannot create this bean unless jzt.bkuser.aeskey
     * is set.
     */
    @Value("${jzt.bkuser.aeskey}")
    public void setKEY(String KEY) {
        SENSITIVE_INFO_AES_KEY = KEY;
    }

    @Value("${jzt.bkuser.accessTokenExpireSecondsForBackup:14400}")
    public void setAccessTokenExpireSecondsForBackup(long accessTokenExpireSecondsForBackup) {
        ACCESS_TOKEN_EXPIRE_SECONDS_FOR_BACKUP = accessTokenExpireSecondsForBackup;
    }

    @Value("${jzt.bkuser.passwordTimeout:3}")
    public void setPasswordTimeout(int passwordTimeout) {
        PASSWORD_TIMEOUT = passwordTimeout;
    }

    @Value("${jzt.bkuser.maxLoginErrorTimes:5}")
    public void setMaxLoginErrorTimes(int maxLoginErrorTimes) {
        MAX_LOGIN_ERROR_TIMES = maxLoginErrorTimes;
    }

    @Value("${jzt.bkuser.maxAccountLockSeconds:3600}")
    public void setMaxAccountLockSeconds(long maxAccountLockSeconds) {
        MAX_ACCOUNT_LOCK_SECONDS = maxAccountLockSeconds;
    }
}
