/*
 * Declares password history storage for back-end users on top of MyBatis-Plus IService, which
 * supplies generic CRUD methods for SysBkPasswordRecord.
 */
package com.dorteren.jzt.bkuser.service.user;

import com.baomidou.mybatisplus.extension.service.IService;
import com.dorteren.jzt.bkuser.domain.SysBkPasswordRecord;
import com.dorteren.jzt.bkuser.param.SetBkUserPasswordParam;

import java.util.Date;

/**
 * pwdIsExpire compares a password creation date against a validity period given in months for the
 * given user.
 */
public interface ISysBkPasswordRecordService extends IService<SysBkPasswordRecord> {

    /**
     * 验证密码是否过期
     * @return true密码过期 false没过期
     */
    boolean pwdIsExpire(String userId, Date pwdCreatedDate, int effectiveMonths);

    /**
     * 保存密码记录
     */
    void savePasswordRecord(SetBkUserPasswordParam param);
}
