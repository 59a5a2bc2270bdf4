package com.dorteren.jzt.bkuser.common.aop.cache;

import com.dorteren.jzt.bkuser.common.constant.JztBkUserConstant;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 相关缓存注解加在方法上
 */
//注释作用的target:方法
@Target(ElementType.METHOD)
//注释可以保留到运行时期
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RedisAop {

    //驼峰形式的参数放在key中以“:”隔开，例如“methodName:userId”
    String key() default JztBkUserConstant.REDIS_DEFAULT_KEY;

    /**
     * Passed to CacheService.set as the entry lifetime. Key names with no matching parameter give
     * an empty part, so the default noparam gives one entry per method.
     */
    long expire() default JztBkUserConstant.CACHE_EXPIRE_TIME;

}
