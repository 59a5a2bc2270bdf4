/*
 * Marks a method or type, kept at runtime so reflection can read it, as not needing login.
 */
package com.dorteren.jzt.bkuser.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 不需要登录
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface NoNeedLogin {
    // This also defaults to true, so the element's value alone does not tell this marker apart
    // from NeedLogin.
    boolean login() default true;
}
