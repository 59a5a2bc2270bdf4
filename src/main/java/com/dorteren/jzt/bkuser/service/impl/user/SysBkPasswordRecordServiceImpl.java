/*
 * Checks whether a back-end user's password has passed its validity period, and stores a
 * password-change record. The expiry check runs only when the isCheckPwdExpire property is on, and
 * never for users that SysBkUserRoleService reports as admin. The age is counted from the newest
 * stored record, or from the creation date passed in when none exists. The created_time of rows
 * written by savePasswordRecord is what the check later reads.
 */
package com.dorteren.jzt.bkuser.service.impl.user;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.dorteren.jzt.bkuser.common.utils.DateUtils;
import com.dorteren.jzt.bkuser.common.utils.PasswordUtils;
import com.dorteren.jzt.bkuser.dao.SysBkPasswordRecordMapper;
import com.dorteren.jzt.bkuser.domain.SysBkPasswordRecord;
import com.dorteren.jzt.bkuser.param.SetBkUserPasswordParam;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkUserRoleService;
import com.dorteren.jzt.bkuser.service.user.ISysBkPasswordRecordService;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 用户密码记录表 服务实现类
 *
 */
@Service
public class SysBkPasswordRecordServiceImpl extends ServiceImpl<SysBkPasswordRecordMapper, SysBkPasswordRecord> implements ISysBkPasswordRecordService {
    /**
     * 检查密码是否失效
     */
    @Value("${jzt.bkuser.isCheckPwdExpire:false}")
    private boolean isCheckPwdExpire;

    @Resource
    SysBkUserRoleService sysBkUserRoleService;

    /**
     * 密码是否失效
     * true:失效
     * false:未失效
     */
    @Override
    public boolean pwdIsExpire(String userId, Date pwdCreatedDate, int effectiveMonths) {
        // With the property off (its default is false), every user is reported as not expired and
        // no query runs.
        if(!isCheckPwdExpire){
            return false;
        }

        Boolean admin = sysBkUserRoleService.isAdmin(userId);
        // Boolean.TRUE.equals treats a null answer from isAdmin as "not admin" rather than
        // unboxing it.
        if( Boolean.TRUE.equals(admin)){
            return false;
        }
        
        QueryWrapper<SysBkPasswordRecord> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("user_id",userId);
        queryWrapper.orderByDesc("created_time");
        //取最新一条记录，存在多条时不抛异常
        SysBkPasswordRecord sysBkPasswordRecord = this.getOne(queryWrapper, false);
        Date pwdModifiedTime;
        if(sysBkPasswordRecord != null){
            pwdModifiedTime = sysBkPasswordRecord.getCreatedTime();
        }else{
            pwdModifiedTime = pwdCreatedDate;
        }
        // Example: with effectiveMonths 6 and the newest record 7 months old, the effective date
        // falls one month in the past.
        Date pwdEffectiveDate = DateUtils.addMonth(pwdModifiedTime, effectiveMonths);
        // Date.compareTo returns -1, 0 or 1, so 1 means now is strictly later; at exactly the
        // effective instant the password still counts as valid.
        int result = new Date().compareTo(pwdEffectiveDate);
        if(result == 1){
            //当前日期大于密码失效日期
            return true;
        }
        return false;
    }

    /**
     * 保存密码记录
     */
    @Override
    public void savePasswordRecord(SetBkUserPasswordParam param){
        SysBkPasswordRecord sysBkPasswordRecord = new SysBkPasswordRecord();
        sysBkPasswordRecord.setUserId(param.getUserId());
        // Both the old and new passwords go through PasswordUtils.generateSaltPassword before
        // storage.
        sysBkPasswordRecord.setOldPassword(PasswordUtils.generateSaltPassword(param.getOldPassword()));
        sysBkPasswordRecord.setNewPassword(PasswordUtils.generateSaltPassword(param.getNewPassword()));
        this.save(sysBkPasswordRecord);
    }
}
