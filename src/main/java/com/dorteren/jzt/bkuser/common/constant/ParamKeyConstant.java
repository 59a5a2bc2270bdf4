/*
 * Names the configuration parameters this module looks up. Each constant's value equals its own
 * name, so these are lookup keys and not the patterns or settings themselves.
 */
package com.dorteren.jzt.bkuser.common.constant;

/**
 * @Description 本模块配置管理的参数key值配置
 */
public final class ParamKeyConstant {

    /**
     * 密码正则
     */
    public static final String REGEX_PASSWORD = "REGEX_PASSWORD";

    /**
     * 邮箱正则
     */
    public static final String REGEX_EMAIL = "REGEX_EMAIL";

    /**
     * 中国大陆地区mobile正则
     */
    public static final String REGEX_CHINA_PHONE = "REGEX_CHINA_PHONE";

    /**
     * These three keys name switches: mock mode, then the email and phone whitelists.
     */
    public static final String OPEN_MOCK = "OPEN_MOCK";

    public static final String OPEN_EMAIL_WHITE_LIST = "OPEN_EMAIL_WHITE_LIST";

    public static final String OPEN_PHONE_WHITE_LIST = "OPEN_PHONE_WHITE_LIST";

    /**
     * 验证码发送间隔(分钟)
     */
    public static final String VERIFY_CODE_SENT_INTERVAL = "VERIFY_CODE_SENT_INTERVAL";

    /**
     * 验证码过期时间（分钟）
     */
    public static final String VERIFY_CODE_EXPIRE_MINUTE = "VERIFY_CODE_EXPIRE_MINUTE";

}
