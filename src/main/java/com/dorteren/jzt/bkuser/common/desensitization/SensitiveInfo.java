/*
 * Marks a field as sensitive and keeps the chosen SensitiveInfoUtils.SensitiveType in the class
 * file at runtime, so reflection can read how to treat that field.
 */
package com.dorteren.jzt.bkuser.common.desensitization;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义敏感注解类
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface SensitiveInfo {
   SensitiveInfoUtils.SensitiveType type();
}
