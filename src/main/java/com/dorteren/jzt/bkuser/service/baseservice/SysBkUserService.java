/*
 * MyBatis-Plus service for SysBkUser rows: single and batch lookup by user id, password changes,
 * and edits to type and validity dates.
 */
package com.dorteren.jzt.bkuser.service.baseservice;

import com.baomidou.mybatisplus.extension.service.IService;
import com.dorteren.jzt.bkuser.domain.SysBkUser;
import com.dorteren.jzt.bkuser.param.requestparam.SaveUserRoleRequestParam;

import java.util.List;
import java.util.Set;

public interface SysBkUserService extends IService<SysBkUser> {

    SysBkUser getUserByUserId(String userId);

    /**
     * Takes no user id: the implementation reads it from the current UserContext.
     */
    void updateUserPassword(String newPassword);

    void updateUserPasswordByEmail(String email, String newPassword);

    List<SysBkUser> batchQueryUserByUserId(Set<String> userIds);

    void updateUserInfo(SaveUserRoleRequestParam param, String userId);


}
