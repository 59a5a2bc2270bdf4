/*
 * Marks a method for RedisPointcut. After the method runs, the cached results of every @RedisAop
 * method in the same class are deleted, with their keys built from the method's return value.
 */
package com.dorteren.jzt.bkuser.common.aop.cache;

import com.dorteren.jzt.bkuser.common.constant.JztBkUserConstant;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 更新缓存信息的方法上增加更新缓存的操作
 */

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RedisUpdateAop {

    long expire() default JztBkUserConstant.CACHE_EXPIRE_TIME;

}
