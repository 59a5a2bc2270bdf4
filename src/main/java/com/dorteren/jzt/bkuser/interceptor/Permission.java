package com.dorteren.jzt.bkuser.interceptor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限注解
 */
@Documented
@Inherited
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Permission {
	/**
	 * 权限资源编码集合
	 */
	String[] permissionNames();

	/**
	 * true该权限资源编码为必须验证
	 */
	boolean required() default true;

}
