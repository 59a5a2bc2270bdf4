/*
 * Spring service for SysBkUser rows, keyed on user_id or email and limited to rows whose deleted
 * column holds the NORMAL code. Reads go through getOne or selectList. Password writes build a
 * bare SysBkUser holding only the new hash and update by condition, while updateUserInfo changes a
 * loaded row and saves it by primary key. The acting user's id comes from UserContext for both the
 * own-password change and the modifier field.
 */
package com.dorteren.jzt.bkuser.service.impl.baseimpl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.dorteren.jzt.bkuser.common.enums.DelFlagEnum;
import com.dorteren.jzt.bkuser.common.exception.BusinessException;
import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.common.utils.PasswordUtils;
import com.dorteren.jzt.bkuser.common.utils.SensitiveAesUtil;
import com.dorteren.jzt.bkuser.dao.SysBkUserMapper;
import com.dorteren.jzt.bkuser.domain.SysBkUser;
import com.dorteren.jzt.bkuser.param.requestparam.SaveUserRoleRequestParam;
import com.dorteren.jzt.bkuser.result.UserContext;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkUserService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class SysBkUserServiceImpl extends ServiceImpl<SysBkUserMapper, SysBkUser> implements SysBkUserService {


    @Override
    public SysBkUser getUserByUserId(String userId) {
        QueryWrapper<SysBkUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("user_id", userId).eq("deleted", DelFlagEnum.NORMAL.getCode());
        // With false, several matches return the first row instead of throwing; no match gives
        // null, which updateUserInfo turns into USER_NOT_FOUND.
        return this.getOne(queryWrapper, false);
    }

    @Override
    public void updateUserPassword(String newPassword) {
        String userId = UserContext.getUserContext().getUserId();
        // Only password is set, so update(entity, wrapper) writes just that column, as
        // MyBatis-Plus skips null fields by default.
        SysBkUser user = new SysBkUser();
        user.setPassword(PasswordUtils.generateSaltPassword(newPassword));
        QueryWrapper<SysBkUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("user_id", userId).eq("deleted", DelFlagEnum.NORMAL.getCode());
        this.update(user, queryWrapper);
    }

    @Override
    public void updateUserPasswordByEmail(String email, String newPassword) {
        // The email column holds encrypted values, so the plain address is encrypted first and
        // compared to the stored value; this relies on encrypt giving the same output for the same
        // input.
        email = SensitiveAesUtil.encrypt(email);
        SysBkUser user = new SysBkUser();
        user.setPassword(PasswordUtils.generateSaltPassword(newPassword));
        QueryWrapper<SysBkUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("email", email).eq("deleted", DelFlagEnum.NORMAL.getCode());
        this.update(user, queryWrapper);
    }

    @Override
    public List<SysBkUser> batchQueryUserByUserId(Set<String> userIds) {
        // An empty IN () is no valid SQL: an empty page has no one to look up.
        if (userIds.isEmpty()) {
            return new ArrayList<>();
        }
        QueryWrapper<SysBkUser> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("deleted", DelFlagEnum.NORMAL.getCode()).in("user_id",userIds);
        return this.baseMapper.selectList(queryWrapper);
    }

    @Override
    public void updateUserInfo(SaveUserRoleRequestParam param, String userId) {
        SysBkUser userByUserId = this.getUserByUserId(userId);
        if (userByUserId == null) {
            throw new BusinessException(RespCode.USER_NOT_FOUND);
        }

        String userType = param.getUserType();
        Date validStartDate = param.getValidStartDate();
        Date validEndDate = param.getValidEndDate();
        userByUserId.setUserType(userType);
        userByUserId.setValidStartDate(validStartDate);
        userByUserId.setValidEndDate(validEndDate);

        // If there is no context, the modifier is left null instead of throwing.
        String operatorId = UserContext.getUserContext() == null ? null : UserContext.getUserContext().getUserId();
        userByUserId.setModifier(operatorId);

        // Saves the row loaded above by its primary key, so the user_id filter and deleted check
        // are not repeated here.
        updateById(userByUserId);


    }
}
