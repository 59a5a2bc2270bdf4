/*
 * Manages back-office accounts: captcha-protected login, logout, password changes, registration,
 * soft deletion, password reset and lookups. Passwords arrive Base64-encoded and RSA-encrypted,
 * and are decrypted with the configured private key before any check. Emails are AES-encrypted
 * before querying by email, because the email column holds the encrypted form. Login and both
 * password-change methods first consume a single-use captcha from the cache, and login also keeps
 * a per-email failure counter and lock key there. A successful login issues a JWT cookie, caches
 * the JWT's MD5 under JZT-USER-ACCESS-TOKEN:, and stores the same MD5 in the user row;
 * cleanUserToken later uses that stored value to find and delete the cache entry.
 */
package com.dorteren.jzt.bkuser.service.impl.user;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.base.Strings;
import com.dorteren.jzt.bkuser.common.aop.cache.RedisAop;
import com.dorteren.jzt.bkuser.common.constant.JztBkUserConstant;
import com.dorteren.jzt.bkuser.common.enums.AccountStatusEnum;
import com.dorteren.jzt.bkuser.common.enums.DelFlagEnum;
import com.dorteren.jzt.bkuser.common.exception.BusinessException;
import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.common.returns.RespEntity;
import com.dorteren.jzt.bkuser.common.utils.CookieUtil;
import com.dorteren.jzt.bkuser.common.utils.JWT;
import com.dorteren.jzt.bkuser.common.utils.PasswordGenerateUtil;
import com.dorteren.jzt.bkuser.common.utils.PasswordUtils;
import com.dorteren.jzt.bkuser.common.utils.SaltAndTicketUtil;
import com.dorteren.jzt.bkuser.common.utils.SensitiveAesUtil;
import com.dorteren.jzt.bkuser.common.utils.StringUtil;
import com.dorteren.jzt.bkuser.dao.SysBkUserInfoMapper;
import com.dorteren.jzt.bkuser.dao.SysBkUserMapper;
import com.dorteren.jzt.bkuser.domain.SysBkUser;
import com.dorteren.jzt.bkuser.domain.SysBkUserInfo;
import com.dorteren.jzt.bkuser.param.BackEndLoginParam;
import com.dorteren.jzt.bkuser.param.SetBkUserPasswordParam;
import com.dorteren.jzt.bkuser.param.requestparam.PermissionPageParam;
import com.dorteren.jzt.bkuser.result.BackEndUserInfo;
import com.dorteren.jzt.bkuser.result.ResultResource;
import com.dorteren.jzt.bkuser.result.UserContext;
import com.dorteren.jzt.bkuser.service.SysConfigService;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkUserService;
import com.dorteren.jzt.bkuser.service.rolemanage.BackEndRoleManageService;
import com.dorteren.jzt.bkuser.service.user.ISysBkPasswordRecordService;
import com.dorteren.jzt.bkuser.service.user.UserService;
import com.dorteren.jzt.common.cache.CacheService;
import com.dorteren.jzt.common.utils.RSAUtils;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.Base64;

/**
 * 后台用户服务实现类
 */
@Service
public class UserServiceImpl implements UserService {

    private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);

    /**
     * Cookie domain used both when login sets the jzt_bk_auth_token cookie and when logout removes
     * it, so both operations address the same cookie.
     */
    @Value("${jzt.bkuser.domain}")
    private String domain;

    // 后台用户登录时输入用户密码错误次数redis key 后缀为用户邮箱
    private final static String BACKEND_USER_LOGIN_ERROR_TIMES_PREFIX = "JZT-BACKEND-USER-LOGIN-ERROR-TIMES:";

    // 后台用户登录时输入用户密码错误进行锁定操作redis key 后缀为操作锁定的用户邮箱
    private final static String BACKEND_USER_LOCK_PREFIX = "JZT-BACKEND-USER-LOCK:";

    /**
     * Shared cache that holds captchas, login failure counters, lock keys and access-token
     * entries.
     */
    @Resource
    CacheService cacheService;
    @Resource
    private SysBkUserMapper sysBkUserMapper;

    @Resource
    private SysBkUserService bkUserService;

    @Autowired
    private SysConfigService sysConfigService;

    @Resource
    private SysBkUserInfoMapper sysBkUserInfoMapper;

    @Resource
    ISysBkPasswordRecordService sysBkPasswordRecordService;

    @Resource
    private BackEndRoleManageService roleManageService;

    /**
     * Private key used to decrypt every RSA-encrypted password received by login and the two
     * password-change methods.
     */
    @Value("${jzt.bkuser.rsaPrivateKey}")
    private String rsaPrivateKey;


    /**
     * 根据邮箱查找用户的type
     * @param email
     * @return 类型
     */
    @Override
    public String searchUserTypeByEmail(String email) {
        // A blank email is rejected before encryption, so the query below never runs on a null or
        // whitespace value.
        if (StringUtils.isBlank(email)) {
            log.info("邮箱为空");
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "email不能为空");
        }
        // The stored email is encrypted, so the plain input is encrypted first and the comparison
        // is done on the encrypted form.
        String aesEmail = SensitiveAesUtil.encrypt(email);
        QueryWrapper<SysBkUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode());
        queryWrapper.eq("email", aesEmail);
        SysBkUser sysBkUser = sysBkUserMapper.selectOne(queryWrapper);
        if (sysBkUser == null) {
            log.error("账号不存在");
            throw new BusinessException(RespCode.ACCOUNT_NOT_EXIST);
        }
        return sysBkUser.getUserType();
    }

    /**
     * 后端登录
     * @param httpServletResponse
     * @param loginParam
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public RespEntity login(HttpServletResponse httpServletResponse, BackEndLoginParam loginParam) {
        String email = loginParam.getEmail();
        String password = loginParam.getPassword();
        String verifyCode = loginParam.getVerifyCode();
        // 对前端传过来的密码进行RSA解密
        try {
            // The MIME decoder tolerates line breaks in the Base64 text. A null password makes
            // decode throw; the catch below handles that and turns it into PARAMETERS_ERROR.
            byte[] passwordBytes = Base64.getMimeDecoder().decode(password);
            //解密
            byte[] bytes = RSAUtils.decryptByPrivateKey(passwordBytes, this.rsaPrivateKey);
            password = new String(bytes);
            loginParam.setPassword(password);
        }catch (Exception e){
            log.error("Rsa解密发生异常："+e.getMessage());
            return new RespEntity(RespCode.PARAMETERS_ERROR);
        }
        // Decryption runs before the blank checks, so the blank-password check tests the decrypted
        // text.
        String includeResources = loginParam.getIncludeResources();

        // The captcha is validated after these checks but before the account lookup, so a wrong
        // captcha throws and never touches the failure counter.
        if (StringUtils.isBlank(email)) {
            log.info("邮箱为空");
            return new RespEntity(RespCode.PARAMETERS_ERROR);
        }
        if (StringUtils.isBlank(password)) {
            log.info("密码为空");
            return new RespEntity(RespCode.PARAMETERS_ERROR);
        }
        // 验证图片验证码
        this.validateCaptchaCode(verifyCode);
        // 给邮箱加密
        String aesEmail = SensitiveAesUtil.encrypt(email);
        //<-----------------用户数据校验---------------->
        QueryWrapper<SysBkUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode());
        queryWrapper.eq("email", aesEmail);
        SysBkUser sysBkUser = sysBkUserMapper.selectOne(queryWrapper);
        // An unknown account gets the same ACCOUNT_PASSWORD_ERROR code as a wrong password, with a
        // count of 1, and leaves no counter in the cache.
        if (sysBkUser == null) {
            log.error("账号不存在");
            return new RespEntity(RespCode.ACCOUNT_PASSWORD_ERROR, 1);
        }
        //<-----------------------账号锁校验------------------------->
        String userId = sysBkUser.getUserId();
        // Both cache keys are built from the plain email rather than the encrypted one, so the
        // counter and the lock follow the address as the user typed it.
        String errorTimesKey = BACKEND_USER_LOGIN_ERROR_TIMES_PREFIX + email;
        String lockKey = BACKEND_USER_LOCK_PREFIX + email;
        // 判断用户密码连续输错key是否存在
        boolean existErrorTimes = cacheService.hasKey(errorTimesKey);
        // 判断用户账号是否被锁定
        boolean existLock = cacheService.hasKey(lockKey);
        // The lock is checked before the password, so even a correct password is refused while the
        // lock key is still live.
        if (existLock) {
            // 如果账号被锁定 获取账号剩余锁定时间
            long lockSec = cacheService.getExpire(lockKey) / 60;
            log.info("账户被锁定，" + (lockSec + 1) + "分钟后解锁");
            // 账户被锁定时 这里要将所有访问账号锁定接口的code及提示信息值设置为相同
            return new RespEntity(RespCode.ACCOUNT_LOCKED.getCode(), "您的账户已被冻结，" + lockSec + "分钟后重新登录");
        }
        //<----------------账户锁校验結束------------>

        // 校验用户密码
        boolean flag = PasswordUtils.verify(password, sysBkUser.getPassword());
        // Wrong-password path: bump the counter, then lock the account if the counter has just
        // reached the limit.
        if (!flag) {
            log.error("密码不正确");
            // The expiry is set only when the counter is created, so the counting window starts at
            // the first failure; later incr calls add to it without extending it.
            if (!existErrorTimes) {
                // 如果redis中没有用户密码连续输错key 则加上redis中用户密码输错的key并将key的时效设为300s
                cacheService.set(errorTimesKey, 1, JztBkUserConstant.INPUT_ERROR_ACCOUNT_SECONDS);
            } else {
                // 如果redis中存在key 则将次数加一
                cacheService.incr(errorTimesKey, 1);
            }
            // 获取redis中用户连续输入密码错误的次数
            Object obTimes = cacheService.get(errorTimesKey);
            // The counter is read back as text and parsed, so it works whatever numeric type the
            // cache returns. A missing value counts as 0.
            Integer times = obTimes != null ? Integer.parseInt(String.valueOf(obTimes) ): 0;
            // The comparison is an exact equality, so the lock triggers on the failure that makes
            // the count equal the limit. Deleting the counter then makes the next failure after
            // the lock start again from 1.
            if (times == JztBkUserConstant.MAX_LOGIN_ERROR_TIMES) {
                log.info("用户连续5此输入密码错误,账户锁定");
                // 删除存储密码输错次数的key
                cacheService.del(errorTimesKey);
                // 对命中账号进行冻结处理
                cacheService.set(lockKey, lockKey, JztBkUserConstant.MAX_ACCOUNT_LOCK_SECONDS);
                // The message adds one minute to the rounded-down remaining time of the new lock.
                long lockSec = cacheService.getExpire(lockKey) / 60;
                return new RespEntity(RespCode.ACCOUNT_LOCKED.getCode(), "您的账户已被冻结，" + (lockSec+1) + "分钟后重新登录");
            }
            // The current failure count is returned so the caller can show how many attempts have
            // been used.
            return new RespEntity(RespCode.ACCOUNT_PASSWORD_ERROR, times);
        }
        //清空用户错误登录次数
        cacheService.del(errorTimesKey);

        //<---------------校验用户生效时间------------------>
        Date validStartDate = sysBkUser.getValidStartDate();
        // A null start or end date leaves that side of the validity window open. Because the
        // counter was already cleared above, a correct password outside the window still resets
        // the failures.
        Date validEndDate = sysBkUser.getValidEndDate();
        Date now = new Date(System.currentTimeMillis());
        //判断当前时间是否不在生效日期内
        if ((validStartDate != null && now.before(validStartDate)) || (validEndDate != null && now.after(validEndDate))) {
            // This is thrown rather than returned. No database write has happened yet at this
            // point.
            throw new BusinessException(RespCode.ACCESS_DENIED, "您的账号已过有效期");
        }
        //<-------------效验用户密码有效期------------>
        boolean pwdIsExpire = sysBkPasswordRecordService.pwdIsExpire(userId, sysBkUser.getCreatedDate(), JztBkUserConstant.PASSWORD_TIMEOUT);
        if (pwdIsExpire) {
            return new RespEntity(RespCode.PASSWORD_EXPIRE);
        }

        //<---------------------根据用户Id生成token-------------->
        // 从用户登录信息中获取原token
        String oldToken = sysBkUser.getToken();
        // 从缓存中查询该token是否存在
        String redisToken = (String) cacheService.get("JZT-USER-ACCESS-TOKEN:" + oldToken);
        if (StringUtil.isNotEmpty(redisToken)) {
            //如果缓存中存在token 删除原有的token
            cacheService.del("JZT-USER-ACCESS-TOKEN:" + oldToken);
        }
        // 生成token
        String salt = SaltAndTicketUtil.generateSalt();
        // Salt, ticket and JWT id are derived in sequence from the user id, and the id becomes the
        // identifier inside the JWT.
        String ticket = SaltAndTicketUtil.generateTicket(userId, salt);
        String token = null;
        String id = JWT.createJwtId(userId, ticket);
        try {
            token = JWT.createJWT(id, "http://www.issuer.example", "www.audience.example", JztBkUserConstant.TTLMILLIS, "JztBkUser");
            //将token写入到cookie中
            Cookie cookie = new Cookie("jzt_bk_auth_token", token);
            // The cookie is scoped to the configured domain and the root path, so logout must use
            // the same domain to remove it.
            cookie.setDomain(this.domain);
            cookie.setPath("/");
            httpServletResponse.addCookie(cookie);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("设置用户信息异常：" + e.getMessage());
            return new RespEntity(RespCode.SERVER_ERROR);
        }
        //<---------------------后台用户缓存存储-------------->
        String md5Token = DigestUtils.md5Hex(token);
        cacheService.set("JZT-USER-ACCESS-TOKEN:" + md5Token, aesEmail, JztBkUserConstant.ACCESS_TOKEN_EXPIRE_SECONDS_FOR_BACKUP);


        //把生成的token设置到用户中
        SysBkUser sysBkUserForUpdate = new SysBkUser();
        sysBkUserForUpdate.setToken(md5Token);
        UpdateWrapper<SysBkUser> userUpdateWrapper = new UpdateWrapper<>();
        userUpdateWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode());
        userUpdateWrapper.eq("user_id", userId);
        // The new MD5 token is written only to a non-deleted row with this user id. If no row is
        // updated, the exception below rolls back the transaction.
        int n = sysBkUserMapper.update(sysBkUserForUpdate, userUpdateWrapper);
        if (n > 0) {
            JSONObject result = new JSONObject();
            result.put("token", token);
            result.put("userId", userId);
            // 是否将登陆账号开放资源数据一并返回，如果不传默认不返回
            if ("Y".equals(includeResources)) {
                List<ResultResource> resources = this.roleManageService.searchRescTreeByUserId(userId);
                result.put("resources", resources);
            }
            return new RespEntity(RespCode.SUCCESS, result);
        }
        throw new BusinessException(RespCode.SERVER_ERROR);
    }


    /**
     * 后端登出
     *
     * @param request
     * @param response
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public RespEntity logout(HttpServletRequest request, HttpServletResponse response) {
        // The user id is read before the context is removed below, so it is still available for
        // cleanUserToken.
        String userId = UserContext.getUserContext().getUserId();
        // 获取用户是够存在并删除token
        QueryWrapper<SysBkUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode());
        queryWrapper.eq("user_id", userId);
        SysBkUser findUser = sysBkUserMapper.selectOne(queryWrapper);
        // If the current user no longer has a non-deleted row, the cookie, context and token are
        // all left untouched.
        if (findUser == null) {

            return new RespEntity(RespCode.USER_NOT_FOUND);
        }
        // 数据库清空token并清除缓存
        log.info("开始删除cookie");
        // 删除cookie
        CookieUtil.removeCookie(request, response, this.domain, "jzt_bk_auth_token");
        log.info("context=" + UserContext.getUserContext());
        // 清除context上下文中的信息
        UserContext.removeUserContext();
        // Cleared last, after the cookie and context, so the database token and its cache entry
        // are removed even though the request context is already gone.
        this.cleanUserToken(userId);
        return new RespEntity(RespCode.SUCCESS);
    }

    /**
     * 根据用户id清空数据库及缓存中后台token
     *
     * @param userId
     */
    @Override
    public void cleanUserToken(String userId) {
        // 获取用户token,并在redis缓存中删除
        QueryWrapper<SysBkUser> queryWrapper = new QueryWrapper<>();
        // This lookup does not filter on the deleted flag. LIMIT 1 keeps selectOne to at most one
        // row.
        queryWrapper.eq("user_id", userId);
        queryWrapper.last("LIMIT 1");
        SysBkUser findUser = sysBkUserMapper.selectOne(queryWrapper);
        if (findUser == null) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "该账号不存在");
        }
        String token = findUser.getToken();
        log.info("开始清空数据库中的token");
        UpdateWrapper<SysBkUser> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode());
        updateWrapper.eq("user_id", userId);
        SysBkUser user = new SysBkUser();
        // Setting the token to an empty string, rather than null, makes the update actually write
        // the column.
        user.setToken("");
        sysBkUserMapper.update(user, updateWrapper);
        log.info("开始删除redis");
        // Uses the token read before the update, which is the MD5 key suffix that login cached.
        cacheService.del("JZT-USER-ACCESS-TOKEN:" + token);

    }

    /**
     * Changes the logged-in user's password. It decrypts both passwords, checks the captcha, blank
     * values and format, verifies the old password, then updates the password, records the change
     * and clears the session token.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public RespEntity setBkUserPassword(SetBkUserPasswordParam param) {
        String userId = UserContext.getUserContext().getUserId();
        String verifyCode = param.getVerifyCode();
        // The id from the request context overwrites any user id supplied in the parameter, so
        // only the caller's own account can be changed.
        param.setUserId(userId);
        String oldPassword = param.getOldPassword();
        String newPassword = param.getNewPassword();
        // 对旧密码进行RSA解密
        try {
            // Both passwords are decrypted inside one try, so a failure on either returns the same
            // PARAMETERS_ERROR.
            byte[] oldPasswordBytes = Base64.getMimeDecoder().decode(oldPassword);
            byte[] oldPasswordbytesByDecrypt = RSAUtils.decryptByPrivateKey(oldPasswordBytes, this.rsaPrivateKey);
            oldPassword = new String(oldPasswordbytesByDecrypt);
            param.setOldPassword(oldPassword);
            // 对新密码进行RSA解密
            byte[] newPasswordBytes = Base64.getMimeDecoder().decode(newPassword);
            byte[] newPasswordBytesByDecrypt = RSAUtils.decryptByPrivateKey(newPasswordBytes, this.rsaPrivateKey);
            newPassword = new String(newPasswordBytesByDecrypt);
            param.setNewPassword(newPassword);
        }catch (Exception e){
            log.error("Rsa解密发生异常："+e.getMessage());
            return new RespEntity(RespCode.PARAMETERS_ERROR);
        }

        // 校验图形验证码
        this.validateCaptchaCode(verifyCode);
        if (StringUtils.isBlank(oldPassword)) {
            log.error("旧密码为空");
            return new RespEntity(RespCode.PARAMETERS_ERROR);
        }
        if (StringUtils.isBlank(newPassword)) {
            log.error("新密码为空");
            return new RespEntity(RespCode.PARAMETERS_ERROR);
        }
        // The format rule is owned by SysConfigService. It is applied only to the new password.
        boolean b = sysConfigService.checkPasswordFormat(newPassword);
        if (!b) {
            log.error("新密码格式错误");
            return new RespEntity(RespCode.PASSWORD_FORMAT_ERROR);
        }

        //<-----------------判断用户是否存在---------------->
        SysBkUser userForDb = bkUserService.getUserByUserId(userId);
        if (userForDb == null) {
            log.error("账号不存在");
            return new RespEntity(RespCode.ACCOUNT_NOT_EXIST);
        }
        // The decrypted old password is checked against the stored hash before anything is
        // written.
        boolean verify = PasswordUtils.verify(oldPassword, userForDb.getPassword());
        if (!verify) {
            log.error("密码不正确");
            return new RespEntity(RespCode.PASSWORD_ERROR);
        }
        //<-----------------修改用户密码---------------->
        bkUserService.updateUserPassword(newPassword);
        //<-----------------后台用户修改密码记录存储---------------->
        param.setEmail(userForDb.getEmail());
        // In this method the email in the record is the value read from the database row.
        sysBkPasswordRecordService.savePasswordRecord(param);
        //<---------------对原有的token进行清空---------------->
        this.cleanUserToken(userId);
        return new RespEntity(RespCode.SUCCESS);
    }

    /**
     * 验证图片验证码
     *
     * @param verifyCode
     */
    private void validateCaptchaCode(String verifyCode) {
        if (StringUtils.isBlank(verifyCode)) {
            log.info("图片验证码为空");
            throw new BusinessException(RespCode.PARAMETERS_ERROR, "图片验证码不能为空");
        }
        // The key is built from the upper-cased code, and the stored value is compared ignoring
        // case, so "ab12" and "AB12" are treated the same.
        String captchaKey = "JZT:BKUSER:CAPTCHA:" + verifyCode.toUpperCase();
        String randomString = (String) cacheService.get(captchaKey);
        //判断验证码是否存在或过期
        if (!StringUtils.equalsIgnoreCase(verifyCode, randomString)) {
            log.info("图形验证码不正确");
            throw new BusinessException(RespCode.VERIFY_CODE_INCORRECT);
        }
        //验证结束后删除验证码
        cacheService.del(captchaKey);
    }

    /**
     * 根据邮箱修改后台用户密码
     *
     * @param param
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public RespEntity setBkUserPasswordByEmail(SetBkUserPasswordParam param) {
        // Unlike setBkUserPassword, this method needs no login context; the account is identified
        // by the email in the request and the old password.
        String verifyCode = param.getVerifyCode();
        String oldPassword = param.getOldPassword();
        String newPassword = param.getNewPassword();
        // 对旧密码进行RSA解密
        try {
            byte[] oldPasswordBytes = Base64.getMimeDecoder().decode(oldPassword);
            byte[] oldPasswordbytesByDecrypt = RSAUtils.decryptByPrivateKey(oldPasswordBytes, this.rsaPrivateKey);
            oldPassword = new String(oldPasswordbytesByDecrypt);
            param.setOldPassword(oldPassword);

            // 对新密码进行RSA解密
            byte[] newPasswordBytes = Base64.getMimeDecoder().decode(newPassword);
            byte[] newPasswordBytesByDecrypt = RSAUtils.decryptByPrivateKey(newPasswordBytes, this.rsaPrivateKey);
            newPassword = new String(newPasswordBytesByDecrypt);
            param.setNewPassword(newPassword);
        }catch (Exception e){
            log.error("Rsa解密发生异常："+e.getMessage());
            // Unlike the other decrypt failures, this one returns a specific message explaining
            // that the password could not be decrypted.
            return new RespEntity(RespCode.PARAMETERS_ERROR.getCode(), "密码解密失败");
        }
        // 校验图形验证码
        this.validateCaptchaCode(verifyCode);

        String email = param.getEmail();
        if (StringUtils.isBlank(email)) {
            return new RespEntity(RespCode.PARAMETERS_ERROR.getCode(),"邮箱不能为空");
        }
        if (StringUtils.isBlank(oldPassword)) {
            return new RespEntity(RespCode.PARAMETERS_ERROR.getCode(),"旧密码不能为空");
        }
        if (StringUtils.isBlank(newPassword)) {
            return new RespEntity(RespCode.PARAMETERS_ERROR.getCode(),"新密码不能为空");
        }
        boolean b = sysConfigService.checkPasswordFormat(newPassword);
        if (!b) {
            return new RespEntity(RespCode.PASSWORD_FORMAT_ERROR);
        }
        //<-----------------判断用户是否存在---------------->
        SysBkUser userForDb = this.getUserByEmail(email);
        if (userForDb == null) {
            return new RespEntity(RespCode.ACCOUNT_NOT_EXIST);
        }
        //<-----------------对用户旧密码进行校验---------------->
        boolean verify = PasswordUtils.verify(oldPassword, userForDb.getPassword());
        if (!verify) {
            return new RespEntity(RespCode.PASSWORD_ERROR.getCode(), "旧密码不正确");
        }
        //<-----------------修改用户密码---------------->
        bkUserService.updateUserPasswordByEmail(email, newPassword);
        //<-----------------后台用户修改密码记录存储---------------->
        param.setUserId(userForDb.getUserId());
        sysBkPasswordRecordService.savePasswordRecord(param);
        return new RespEntity(RespCode.SUCCESS);
    }

    /**
     * 根据用户ID获取用户信息
     *
     * @param userId
     * @return
     */
    @Override
    @RedisAop(key = "userId", expire = 30)
    public SysBkUser getUserByUserId(String userId) {
        QueryWrapper<SysBkUser> queryWrapper = new QueryWrapper<>();
        // Only non-deleted rows match.
        queryWrapper.eq("user_id", userId).eq("deleted", DelFlagEnum.NORMAL.getCode());

        // With false as the second argument, getOne returns the first row when several match
        // instead of throwing, and null when none match.
        return bkUserService.getOne(queryWrapper, false);
    }

    /**
     * 根据请求参数分页对用户列表数据进行查询
     *
     * @param param 查询参数
     * @return Page<SysBkUser>
     */
    @Override
    public Page<SysBkUser> getUserByPage(PermissionPageParam param) {

        Integer pageNum = param.getPageNum();
        Integer pageSize = param.getPageSize();
        String keyword = param.getKeyWord();
        List<String> userIdListByIn = param.getUserIdListByIn();
        String creator = param.getCreator();

        // The page is filled in place by bkUserService.page and then returned. Rows are sorted by
        // created_date descending through both the page and the wrapper.
        Page<SysBkUser> page = new Page<>(pageNum, pageSize);
        page.setDesc("created_date");

        QueryWrapper<SysBkUser> queryWrapper = new QueryWrapper<>();
        // The raw keyword is kept here because keyword is replaced by its encrypted form below;
        // user_id is compared with the raw value.
        String bkKeyWord = keyword;
        // ObjectUtils.isEmpty treats only null and "" as empty, so a whitespace keyword goes to
        // the search branch.
        if (ObjectUtils.isEmpty(keyword)) {
            // A null or empty id list adds no restriction at all; it does not produce an empty
            // result.
            if (userIdListByIn != null && userIdListByIn.size() > 0) {
                queryWrapper.in("user_id", userIdListByIn);
            }
            if (!Strings.isNullOrEmpty(creator)) {
                queryWrapper.eq("creator", creator);
            }
            queryWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode()).orderByDesc("created_date");
            bkUserService.page(page, queryWrapper);
        } else {
            keyword = SensitiveAesUtil.encrypt(keyword);
            // The lambda needs an effectively final copy of the reassigned keyword.
            String finalKeyword = keyword;
            queryWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode());
            // and() puts the OR in parentheses, so the other filters apply to both alternatives.
            // For example, keyword "u1" and creator "c1" give deleted=normal AND (email=enc("u1")
            // OR user_id="u1") AND creator="c1".
            queryWrapper.and(wrapper -> wrapper.eq("email", finalKeyword).or().eq("user_id", bkKeyWord));
            if (userIdListByIn != null && userIdListByIn.size() > 0) {
                queryWrapper.in("user_id", userIdListByIn);
            }
            if (!Strings.isNullOrEmpty(creator)) {
                queryWrapper.eq("creator", creator);
            }
            queryWrapper.orderByDesc("created_date");
            bkUserService.page(page, queryWrapper);
        }
        return page;
    }

    /**
     * 根据邮箱获取用户信息
     *
     * @param email
     * @return
     */
    @Override
    public SysBkUser getUserByEmail(String email) {
        QueryWrapper<SysBkUser> queryWrapper = new QueryWrapper<>();
        // The input is encrypted so it matches the stored email column, the same way as in login.
        email = SensitiveAesUtil.encrypt(email);
        queryWrapper.eq("email", email).eq("deleted", DelFlagEnum.NORMAL.getCode());
        return bkUserService.getOne(queryWrapper, false);
    }

    /**
     * 根据邮箱注册用户
     *
     * @param email
     * @return
     */
    @Transactional
    @Override
    public SysBkUser registerUser(String email) {

        // A null or empty email returns null and nothing is inserted.
        if (ObjectUtils.isEmpty(email)) {
            return null;
        }
        String operator = UserContext.getUserContext().getUserId();
        String uuid = StringUtil.getUUId();
        // The id is a generated UUID string followed by five random digits.
        String userId = uuid + RandomStringUtils.randomNumeric(5);

        int userStatus = AccountStatusEnum.ACCOUNT_NORMAL_STATUS.getCode();
        // The plain random password exists only in memory. The row stores its salted hash, and the
        // plain value is handed back once in the returned object.
        String password = PasswordGenerateUtil.randomPassword();
        String encryptEmail = SensitiveAesUtil.encrypt(email);
        String encryptPassword = PasswordUtils.generateSaltPassword(password);
        String salt = SaltAndTicketUtil.generateSalt();
        log.debug("userId：{}" + userId);

        SysBkUser insertUser = new SysBkUser();
        insertUser.setUserId(userId);
        insertUser.setEmail(encryptEmail);
        insertUser.setPassword(encryptPassword);
        insertUser.setSalt(salt);
        insertUser.setStatus(userStatus);
        insertUser.setCreator(operator);
        insertUser.setModifier(operator);

        bkUserService.save(insertUser);

        // A new object is returned rather than the saved entity, carrying only the id, the
        // encrypted email and the plain password.
        SysBkUser returnBkUser = new SysBkUser();
        returnBkUser.setUserId(userId);
        returnBkUser.setEmail(insertUser.getEmail());
        returnBkUser.setPassword(password);
        return returnBkUser;
    }

    /**
     * 根据userId逻辑删除用户信息
     *
     * @param userId
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Boolean deleteUserByUserId(String userId) {
        // A null or empty id returns false without touching the database.
        if (ObjectUtils.isEmpty(userId)) {
            return false;
        }
        String operatorId = UserContext.getUserContext().getUserId();

        SysBkUser user = new SysBkUser();
        user.setDeleted(DelFlagEnum.DEL.getCode());
        user.setUserId(userId);
        user.setModifier(operatorId);

        // The match is on user_id only, so an already-deleted row is updated again. The result
        // reports whether the update succeeded.
        UpdateWrapper<SysBkUser> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("user_id", userId);

        return bkUserService.update(user, updateWrapper);
    }

    /**
     * 重置用户密码
     *
     * @param userId
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String resetUserPassWord(String userId) {

        // The operator is recorded as modifier, and the plain new password is returned to the
        // caller while only its salted hash is stored.
        String operator = UserContext.getUserContext().getUserId();

        String password = PasswordGenerateUtil.randomPassword();
        String encryptPassword = PasswordUtils.generateSaltPassword(password);

        UpdateWrapper<SysBkUser> updateWrapper = new UpdateWrapper<>();
        updateWrapper.set("password", encryptPassword)
                .set("modifier", operator)
                .eq("user_id", userId)
                .eq("deleted", DelFlagEnum.NORMAL.getCode());
        boolean update = bkUserService.update(updateWrapper);
        // If no non-deleted row matches, the update reports false and this exception rolls back
        // the transaction.
        if (!update) {
            throw new BusinessException(RespCode.SERVER_ERROR);
        }
        return password;
    }

    @Override
    public BackEndUserInfo getBackEndUserInfo(String userId) {
        // The result is never null. Fields from a missing user row or a missing profile row simply
        // stay unset.
        BackEndUserInfo result = new BackEndUserInfo();
        QueryWrapper<SysBkUser> sysBkUserQueryWrapper = new QueryWrapper<>();
        sysBkUserQueryWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode());
        sysBkUserQueryWrapper.eq("user_id", userId);
        SysBkUser user = this.sysBkUserMapper.selectOne(sysBkUserQueryWrapper);
        if (user != null) {
            // The stored email is decrypted before being returned.
            String email = SensitiveAesUtil.decrypt(user.getEmail());
            result.setEmail(email);
        }
        QueryWrapper<SysBkUserInfo> sysBkUserInfoQueryWrapper = new QueryWrapper<>();
        sysBkUserInfoQueryWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode());
        sysBkUserInfoQueryWrapper.eq("user_id", userId);
        // The name and avatar come from the separate user-info table, looked up by the same user
        // id.
        SysBkUserInfo userInfo = this.sysBkUserInfoMapper.selectOne(sysBkUserInfoQueryWrapper);
        if (userInfo != null) {
            result.setName(userInfo.getRealName());
            result.setAvatarUrl(userInfo.getAvatarUrl());
        }
        return result;
    }
}
