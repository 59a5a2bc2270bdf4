/*
 * Serves the back-end user administration screens: a paged user list with role names, one user's
 * role details, creating or editing a user with its roles, deleting a user, resetting a password,
 * and the notification mails. Writes go through userService, roleService and bkUserService. Each
 * write validates first: it refuses admin targets and the literal role id "admin", and it checks
 * every role id with roleService.hasRoleId before any row changes. saveOrUpdateUserRole picks
 * create or update by whether a userId is given. The mail link comes from the emailaddress and
 * emaildomain properties, and isTest replaces the registration mail with a log line.
 */
package com.dorteren.jzt.bkuser.service.impl.usermanage;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.base.Strings;
import com.dorteren.jzt.bkuser.common.enums.DelFlagEnum;
import com.dorteren.jzt.bkuser.common.exception.BusinessException;
import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.common.utils.DateUtils;
import com.dorteren.jzt.bkuser.common.utils.SensitiveAesUtil;
import com.dorteren.jzt.bkuser.domain.SysBkRole;
import com.dorteren.jzt.bkuser.domain.SysBkUser;
import com.dorteren.jzt.bkuser.param.requestparam.PermissionPageParam;
import com.dorteren.jzt.bkuser.param.requestparam.SaveUserRoleRequestParam;
import com.dorteren.jzt.bkuser.result.PageResult;
import com.dorteren.jzt.bkuser.result.Permission;
import com.dorteren.jzt.bkuser.result.UserRoleInfo;
import com.dorteren.jzt.bkuser.service.MailService;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkUserRoleService;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkUserService;
import com.dorteren.jzt.bkuser.service.role.RoleService;
import com.dorteren.jzt.bkuser.service.user.UserService;
import com.dorteren.jzt.bkuser.service.usermanage.BackEndUserManageService;
import com.dorteren.jzt.bkuser.service.vo.Mail;
import com.dorteren.jzt.common.cache.CacheService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 后台用户管理
 *
 */
@Service
public class BackEndUserManageServiceImpl implements BackEndUserManageService {

    private static final Logger log = LoggerFactory.getLogger(BackEndUserManageServiceImpl.class);
    @Value("${jzt.bkuser.domain}")
    private String domain;

    /**
     * Used as the href of the login link in both mail bodies.
     */
    @Value("${jzt.bkuser.emailaddress}")
    private String emailaddress;

    /**
     * Used as the visible text of the login link in both mail bodies.
     */
    @Value("${jzt.bkuser.emaildomain}")
    private String emaildomain;

    @Resource
    CacheService cacheService;

    @Resource
    private SysBkUserService bkUserService;

    @Resource
    private SysBkUserRoleService userRoleService;

    @Resource
    private UserService userService;

    @Resource
    private RoleService roleService;

    @Resource
    private MailService mailService;

    /**
     * When true, saveUserRole logs the new user instead of sending the registration mail.
     */
    @Value("${jzt.bkuser.isTest:false}")
    private boolean isTest;

    /**
     * 获取用户权限
     */
    @Override
    public PageResult getRolePermissions(PermissionPageParam param) {
        Page<SysBkUser> page = userService.getUserByPage(param);

        List<SysBkUser> bkUserList = page.getRecords();
        // Modifier ids are collected across the page so their emails come from one batch lookup
        // rather than one query per row.
        Set<String> modifierUserIdSet = bkUserList.stream().map(SysBkUser::getModifier).collect(Collectors.toSet());
        List<SysBkUser> modifierList = bkUserService.batchQueryUserByUserId(modifierUserIdSet);
        // Maps each modifier's userId to its decrypted email. Collectors.toMap throws if the batch
        // returns the same userId twice.
        Map<String, String> modifierEmailMap = modifierList.stream().collect(Collectors.toMap(SysBkUser::getUserId, bkUser -> SensitiveAesUtil.decrypt(bkUser.getEmail())));
        Set<String> userIdSet = bkUserList.stream().map(SysBkUser::getUserId).collect(Collectors.toSet());
        Map<String, List<String>> userRoleNames = roleService.batchQueryRoleNamesByUserIds(userIdSet);

        List<Permission> permissionList = new ArrayList<>(bkUserList.size());
        for (SysBkUser user : bkUserList) {
            Permission permission = new Permission();
            permission.setUserId(user.getUserId());

            //邮箱
            String email = user.getEmail();
            email = SensitiveAesUtil.decrypt(email);
            permission.setEmail(email);

            //插入时间
            String date = DateUtils.formatDate(user.getCreatedDate(), "yyyy-MM-dd HH:mm:ss");
            permission.setInsertTime(date);

            //最后操作人邮箱
            String operatorEmail = modifierEmailMap.get(user.getModifier());
            permission.setLastOperator(operatorEmail);

            //角色
            List<String> roleNameList = userRoleNames.get(user.getUserId());
            // Users without any role get an empty list rather than null.
            permission.setRoleNames(roleNameList == null ? new ArrayList<>() : roleNameList);

            permissionList.add(permission);
        }
        // The page's own pageNum is replaced by the number the caller asked for.
        PageResult pageResult = new PageResult<>(page, permissionList);
        pageResult.setPageNum(param.getPageNum());

        return pageResult;
    }

    /**
     * 获取用户角色信息
     */
    @Override
    public UserRoleInfo getUserRoleInfo(String userId) {
        SysBkUser bkUser = userService.getUserByUserId(userId);
        if (ObjectUtils.isEmpty(bkUser)) {
            // An unknown userId is reported as a parameter error, not as a missing user.
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "错误无:userId :{}" + userId + "的详情");
        }
        List<SysBkRole> roleList = roleService.getUserRoleListByUserId(bkUser.getUserId());
        // roleIds lists the ids of the user's assigned roles, not their names as in
        // getRolePermissions.
        List<String> roleIds = roleService.getRoleIdList(roleList);
        UserRoleInfo roleInfo = new UserRoleInfo();
        roleInfo.setEmail(SensitiveAesUtil.decrypt(bkUser.getEmail()));
        roleInfo.setUserId(bkUser.getUserId());
        String date = DateUtils.formatDate(bkUser.getCreatedDate(), "yyyy-MM-dd HH:mm:ss");
        roleInfo.setInsertTime(date);
        roleInfo.setRoleIds(roleIds == null ? new ArrayList<>() : roleIds);
        return roleInfo;
    }


    /**
     * Creates a new user from an email and a role list. The role ids are validated before the
     * duplicate-email check, so a bad role id is reported even for an email that is already
     * registered.
     */
    @Override
    public SysBkUser saveUserRole(SaveUserRoleRequestParam param) {
        String email = param.getEmail();
        List<String> roleIds = param.getRoleIds();

        // The role id "admin" is refused by exact string match before the other ids are checked
        // against roleService.
        if (roleIds.contains("admin")) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "admin不能被添加");
        }
        if (!checkRoleIds(roleIds)) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR);
        }

        SysBkUser user = userService.getUserByEmail(email);
        if (ObjectUtils.isNotEmpty(user)) {
            throw new BusinessException(RespCode.EMAIL_REGISTERED);
        }

        // The user returned by registerUser supplies the userId for the role rows and the password
        // placed in the registration mail.
        user = userService.registerUser(email);
        boolean insertBatch = roleService.insertBatchUserRole(user.getUserId(), roleIds);
        if (!insertBatch) {
            throw new BusinessException(RespCode.SERVER_ERROR);
        }
        // The remaining fields of the request are applied only after the roles were inserted.
        bkUserService.updateUserInfo(param, user.getUserId());
        if (!isTest) {
            sendRegisterUserMail(user);
        } else {
            log.info("保存后台用户成功，bkUser:{}", JSON.toJSONString(user));
        }

        return user;
    }

    /**
     * 保存或修改用户角色信息
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String saveOrUpdateUserRole(SaveUserRoleRequestParam param) {
        String userId = param.getUserId();
        // A null or empty userId means a new user. Otherwise the request edits the existing user
        // with that id.
        if (Strings.isNullOrEmpty(userId)) {
            SysBkUser bkUser = saveUserRole(param);//保存
            // Under @Transactional with rollbackFor Exception, any BusinessException thrown in
            // either branch rolls back the writes made so far.
            if (ObjectUtils.isEmpty(bkUser)) {
                throw new BusinessException(RespCode.SERVER_ERROR);
            }
            userId = bkUser.getUserId();
        } else {
            updateUserRole(param);//修改
            // The user's token is cleared only after an edit, since a newly created user has no
            // session yet.
            userService.cleanUserToken(userId);
        }

        return userId;
    }

    /**
     * 修改用户角色
     */

    @Override
    public boolean updateUserRole(SaveUserRoleRequestParam param) {
        String userId = param.getUserId();
        List<String> roleIds = param.getRoleIds();

        //跳过admin的操作
        Boolean isAdmin = userRoleService.isAdmin(userId);
        // isAdmin is unboxed here, so this line expects a non-null answer.
        if (isAdmin) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "admin不允许修改");
        }
        if (roleIds.contains("admin")) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "admin不允许修改");
        }
        //校验入参的所有的roleId是否合法
        boolean checkRoleIds = checkRoleIds(roleIds);
        if (!checkRoleIds) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR);
        }

        //修改之前是否有分配角色,或有分配则清空角色
        List<SysBkRole> listByUserId = roleService.getUserRoleListByUserId(userId);
        // The delete runs only when roles exist, so that a false result can be read as a failure
        // instead of "nothing to delete".
        if (ObjectUtils.isNotEmpty(listByUserId)) {
            Boolean deleted = roleService.deleteUserRoleByUserId(userId);
            if (!deleted) {
                throw new BusinessException(RespCode.SERVER_ERROR);
            }
        }

        boolean insertBatch = roleService.insertBatchUserRole(userId, roleIds);
        if (!insertBatch) {
            throw new BusinessException(RespCode.SERVER_ERROR);
        }
        bkUserService.updateUserInfo(param, userId);
        return true;

    }

    /**
     * Removes a user's roles, then the user, then the token. It is transactional, so a failed role
     * delete stops the work before the user row is touched.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteUserRole(String userId) {
        Boolean isAdmin = userRoleService.isAdmin(userId);
        if (isAdmin) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "admin用户不能被删除");
        }
        SysBkUser bkUser = userService.getUserByUserId(userId);
        if (ObjectUtils.isEmpty(bkUser)) {
            throw new BusinessException(RespCode.USER_NOT_FOUND);
        }
        Boolean roleDeleted = roleService.deleteUserRoleByUserId(userId);
        if (!roleDeleted) {
            throw new BusinessException(RespCode.SERVER_ERROR);
        }
        userService.deleteUserByUserId(userId);

        //清空用户令牌
        userService.cleanUserToken(userId);
    }

    /**
     * Generates a new password for a non-admin user, blanks the user's token in the database and
     * drops the cached token. The returned entity carries the new password in its password field,
     * which sendResetUserPasswordMail reads for the mail body.
     */
    @Override
    public SysBkUser resetUserPassword(String userId, HttpServletRequest request, HttpServletResponse response) {
        //是admin用户
        boolean isAdmin = userRoleService.isAdmin(userId);
        if (isAdmin) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "admin不能重置密码,请自行修改密码");
        }
        //先判断用户是否存在
        SysBkUser bkUser = userService.getUserByUserId(userId);
        if (ObjectUtils.isEmpty(bkUser)) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "userId" + userId + "传入错误");
        }
        String userPassWord = userService.resetUserPassWord(userId);
        bkUser.setUserId(userId);
        bkUser.setPassword(userPassWord);
        log.info("开始清空数据库中的token");

        // The update matches only the non-deleted row of this user and sets token to an empty
        // string. The other fields of the entity are null and are left out of the update.
        UpdateWrapper<SysBkUser> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode());
        updateWrapper.eq("user_id", userId);
        SysBkUser user = new SysBkUser();
        user.setToken("");
        bkUserService.update(user, updateWrapper);

        // bkUser was loaded before the update, so this is still the old token and builds the right
        // cache key.
        String token = bkUser.getToken();
        //缓存中的token删除
        cacheService.del("JZT-USER-ACCESS-TOKEN:" + token);

        return bkUser;
    }


    @Override
    public void sendResetUserPasswordMail(SysBkUser user) {
        log.info("==发送普通邮件==");

        List<String> toList = new ArrayList<>();
        // The stored email is encrypted. It is decrypted for both the recipient and the greeting
        // in the body.
        String email = SensitiveAesUtil.decrypt(user.getEmail());
        toList.add(email);
        Mail mail = new Mail();
        mail.setToList(toList);

        mail.setSubject("重置密码成功通知");
        //模板添加
        String mailBody = sendResetUserPasswordMailBody(email, user.getPassword());
        mail.setMailBody(mailBody);
        mailService.sendMail(mail);

        log.info("==调用邮件服务结束==");
    }

    @Override
    public void sendRegisterUserMail(SysBkUser user) {
        log.info("==发送普通邮件==");

        List<String> toList = new ArrayList<>();
        // The decrypted address is logged before sending.
        String email = SensitiveAesUtil.decrypt(user.getEmail());
        log.info("email:{}",email);
        toList.add(email);
        Mail mail = new Mail();
        mail.setToList(toList);

        mail.setSubject("账户注册成功通知");
        //模板添加
        String mailBody = sendRegisterUserMailBody(email, user.getPassword());
        mail.setMailBody(mailBody);
        mailService.sendMail(mail);

        log.info("==调用邮件服务结束==");
    }

    /**
     * Returns false at the first role id that roleService does not know and logs that id. An empty
     * list passes.
     */
    private boolean checkRoleIds(List<String> roleIds) {
        for (String roleId : roleIds) {
            boolean hasRoleId = roleService.hasRoleId(roleId);
            if (!hasRoleId) {
                log.error("传入roleId:{} 非法", roleId);
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the registration mail HTML, with the decrypted email used both as greeting and
     * account name, and the password and login link inserted as they are.
     */
    private String sendRegisterUserMailBody(String email, String password) {
        return "<div style=\"margin-left:16px;\" style=\"margin-top:12px;\"> \n" +
                "<div style=\"margin-top:12px;\">" + email + "，您好：</div>\n\n\n" +
                "<div style=\"margin-top:12px;\">管理员已为您注册后台账号。请您尽快登录确认，登录后可在设置中修改密码，请勿将账号信息泄露于他人。" +
                "</div>\n\n\n<div style=\"margin-top:12px;\">账号：" + email + "</div>\n" +
                "<div style=\"margin-top:12px;\">密码：" + password + "</div>\n" +
                "<div style=\"margin-top:12px;\">登录地址：<a href=\""+emailaddress+"\">"+emaildomain+"</a>" +
                "</div>\n\n\n<div style=\"margin-top:12px;\">若您不是相关工作人员请忽略此邮件。</div>\n</div>";
    }

    /**
     * Same layout as the registration body, with text stating that an administrator reset the
     * password.
     */
    private String sendResetUserPasswordMailBody(String email, String password) {
        return "<div style=\"margin-left:16px;\" style=\"margin-top:12px;\">\n" +
                        "<div style=\"margin-top:12px;\">" + email + "，您好：</div>\n\n\n" +
                        "<div style=\"margin-top:12px;\">管理员已将您的账户密码重置。请您尽快登录确认，登录后可在设置中修改密码，" +
                        "请勿将账号信息泄露于他人。</div>\n\n\n" +
                        "<div style=\"margin-top:12px;\">账号：" + email + "</div>\n" +
                        "<div style=\"margin-top:12px;\">密码：" + password
                        + "</div>\n<div style=\"margin-top:12px;\">登录地址：<a href=\"" + emailaddress + "\">" + emaildomain + "</a>" +
                        "</div>\n\n\n<div style=\"margin-top:12px;\">若您不是相关工作人员请忽略此邮件。</div>\n</div>";
    }

}
