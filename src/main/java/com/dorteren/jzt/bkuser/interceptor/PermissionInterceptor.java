/*
 * Blocks controller methods annotated with Permission unless the current user holds at least one
 * of the listed resource codes. preHandle delegates to checkPermission. That method reads the user
 * id from UserContext, which UserInfoInterceptor sets earlier in the chain. It loads that user's
 * resource tree from BackEndRoleManageService and searches the top three levels for a matching
 * code. A failed check throws BusinessException instead of returning false. afterCompletion then
 * clears the user context.
 */
package com.dorteren.jzt.bkuser.interceptor;

import com.dorteren.jzt.bkuser.common.exception.BusinessException;
import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.result.ResultResource;
import com.dorteren.jzt.bkuser.result.UserContext;
import com.dorteren.jzt.bkuser.service.rolemanage.BackEndRoleManageService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Component
public class PermissionInterceptor extends HandlerInterceptorAdapter {
    private static final Logger log = LoggerFactory.getLogger(PermissionInterceptor.class);
    @Resource
    BackEndRoleManageService backEndRoleManageService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        //验证权限
        if (!this.checkPermission(request, handler)) {
            // Throwing aborts the request before the handler runs and leaves the error response to
            // whatever handles BusinessException.
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "权限验证未通过");
        }
        return true;
    }

    //请求处理完成之后调用
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // This runs only when this interceptor's preHandle returned true. It removes the user
        // context so it cannot carry over into later work.
        UserContext.removeUserContext();
    }

    private boolean checkPermission(HttpServletRequest request, Object handler) {
        Permission permission = null;

        if (handler instanceof HandlerMethod) {
            /**
             * 验证方法
             */
            if (handler instanceof HandlerMethod) {
                //判断是否需要权限资源编码校验
                permission = ((HandlerMethod) handler).getMethodAnnotation(Permission.class);
                // A method without the annotation needs no resource code and passes.
                if (permission == null) {
                    return true;
                }
            }

            // On paths excluded from the user-info check, no context is set. userId is then null
            // and goes to the service as is.
            String userId = UserContext.getUserContext() != null ? UserContext.getUserContext().getUserId() : null;

            String[] permissionNames = permission.permissionNames();
            List<ResultResource> resultResources = backEndRoleManageService.searchRescTreeByUserId(userId);

            Map<String, String> permissionNameMap = new HashMap<>();

            // Codes are keyed by themselves for constant-time lookup. An empty permissionNames
            // array leaves the map empty, so nothing can match and the check fails.
            if ((permissionNames != null) && (permissionNames.length > 0)) {
                for (String item : permissionNames) {
                    permissionNameMap.put(item, item);
                }
            }
            // Walks at most three levels: roots, their children and their grandchildren. A code
            // nested deeper is never found, and any single match grants access. Example: with
            // permissionNames {"a","b"} and a root "x" whose child is "b", the call returns true
            // at the second level.
            for (ResultResource item1 : resultResources) {
                String rescId1 = item1.getRescId();
                if (permissionNameMap.containsKey(rescId1)) {
                    return true;
                }
                List<ResultResource> child = item1.getChild();
                if (child != null && child.size() > 0) {
                    for (ResultResource item2 : child) {
                        String rescId2 = item2.getRescId();
                        if (permissionNameMap.containsKey(rescId2)) {
                            return true;
                        }
                        List<ResultResource> child1 = item2.getChild();
                        if (child1 != null && child1.size() > 0) {
                            for (ResultResource item3 : child1) {
                                String rescId3 = item3.getRescId();
                                if (permissionNameMap.containsKey(rescId3)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            // No node in the three searched levels carried any of the required codes.
            return false;

        } else {
            // Non-method handlers, such as static resource handlers, pass without a check.
            return true;
        }
    }
}
