/*
 * Reads system configuration rows and checks passwords against a regular expression stored in that
 * configuration. getSysConfig finds the enabled row for a key. checkPasswordFormat first looks for
 * the regex in CacheService under REGEX_PASSWORD, falls back to getSysConfig on a miss, and stores
 * the value it finds in the cache. A regex changed in the table is therefore not seen while the
 * old value stays cached.
 */
package com.dorteren.jzt.bkuser.service.impl.thirdservice;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.dorteren.jzt.bkuser.common.exception.BusinessException;
import com.dorteren.jzt.bkuser.common.returns.RespCode;
import com.dorteren.jzt.bkuser.dao.SysConfigMapper;
import com.dorteren.jzt.bkuser.domain.SysConfig;
import com.dorteren.jzt.bkuser.service.SysConfigService;
import com.dorteren.jzt.common.cache.CacheService;

import java.util.Objects;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: 系统配置
 */
@Service
public class SysConfigServiceImpl extends ServiceImpl<SysConfigMapper, SysConfig> implements SysConfigService {

    private static final Logger log = LoggerFactory.getLogger(SysConfigServiceImpl.class);

    @Autowired
    private SysConfigMapper sysConfigMapper;

    @Resource
    CacheService cacheService;

    @Override
    public SysConfig getSysConfig(String paramKey) {
        // Null, empty and whitespace-only keys are rejected before any query runs.
        if (StringUtils.isBlank(paramKey)) {
            throw new BusinessException(RespCode.PARAMETERS_ERROR);
        }

        //状态：1-启用
        final int SHOW = 1;
        QueryWrapper<SysConfig> queryWrapper = new QueryWrapper<>();
        // Only rows with status 1 (enabled) match, so a disabled entry reads as absent.
        queryWrapper.eq("status", SHOW);
        queryWrapper.eq("param_key", paramKey);
        // Returns null when no enabled row has this key.
        return sysConfigMapper.selectOne(queryWrapper);
    }

    /**
     * 检查密码复杂度
     *
     * @param password 待校验的密码
     * @return boolean
     * @throws PatternSyntaxException config表中的正则非法时抛出异常
     * @throws NullPointerException   如果参数为null时抛出异常
     */
    @Override
    public boolean checkPasswordFormat(String password) {
        // The cache is consulted first, so the database is hit only on a cache miss.
        Object regexPassword = cacheService.get("REGEX_PASSWORD");
        if (Objects.isNull(regexPassword)) {
            SysConfig sysConfig = getSysConfig("REGEX_PASSWORD");
            // A missing regex is a server-side configuration error, not a password failure, so it
            // throws instead of returning false.
            if (sysConfig == null) {
                log.error("未查询到数据");
                throw new BusinessException(RespCode.SERVER_ERROR);
            }
            regexPassword = sysConfig.getParamValue();
            // The raw regex string from param_value is cached, not the compiled Pattern.
            cacheService.set("REGEX_PASSWORD", regexPassword);
        }

        // The pattern is compiled on every call. matches() requires the whole password to fit, so
        // for example ".{8,}" accepts "abcdefgh" but rejects "abc".
        Pattern pattern = Pattern.compile(regexPassword.toString());
        return pattern.matcher(password).matches();
    }
}
