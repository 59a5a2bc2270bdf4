/*
 * Registers two request interceptors with Spring MVC when the property jzt.bkuser.mvc.enable is
 * true or absent. The user-info interceptor checks the token and fills the user context. The
 * permission interceptor then reads that context, so the two must stay registered in this order.
 */
package com.dorteren.jzt.bkuser.configure;

import com.dorteren.jzt.bkuser.interceptor.PermissionInterceptor;
import com.dorteren.jzt.bkuser.interceptor.UserInfoInterceptor;

import javax.annotation.Resource;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.Order;
import org.springframework.web.servlet.config.annotation.InterceptorRegistration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Order(1)
@SpringBootConfiguration
@ConditionalOnProperty(
        name = "jzt.bkuser.mvc.enable",
        havingValue = "true",
        matchIfMissing = true
)
public class BkWebMvcConfiguration implements WebMvcConfigurer {
	@Resource
	private UserInfoInterceptor userInfoInterceptor;
	@Resource
	private PermissionInterceptor permissionInterceptor;

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		InterceptorRegistration interceptorRegistration = registry.addInterceptor(userInfoInterceptor);
		interceptorRegistration.addPathPatterns("/**");
		// The captcha, login and password-rule paths are used before a token exists, so they skip
		// the token check.
		interceptorRegistration.excludePathPatterns("/jztbkuser/user/captcha");
		interceptorRegistration.excludePathPatterns("/jztbkuser/user/login");
		interceptorRegistration.excludePathPatterns("/jztbkuser/user/getPasswordRule");
		// This interceptor is added with no path patterns, so it covers every path, excluded ones
		// included.
		registry.addInterceptor(permissionInterceptor);
	}

}
