/*
 * Keeps the logged-in user per thread behind static methods, so each caller sees only what its own
 * thread set.
 */
package com.dorteren.jzt.bkuser.result;

/**
 * 以线程保存当前请求的登录用户
 */
public class UserContext {

    private static final ThreadLocal<CommonUser> USER_CONTEXT = new ThreadLocal<>();

    public static CommonUser getUserContext() {
        return USER_CONTEXT.get();
    }

    public static void setLocalUserContext(CommonUser commonUser) {
        USER_CONTEXT.set(commonUser);
    }

    /**
     * Pooled threads keep the value until it is removed, so the next request run on that thread
     * would see this user.
     */
    public static void removeUserContext() {
        USER_CONTEXT.remove();
    }
}
