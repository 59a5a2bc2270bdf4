/*
 * MyBatis-Plus service for SysConfig rows, adding lookup of one config by its key and a password
 * format check.
 */
package com.dorteren.jzt.bkuser.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.dorteren.jzt.bkuser.domain.SysConfig;

public interface SysConfigService extends IService<SysConfig> {

    SysConfig getSysConfig(String configKey);

    boolean checkPasswordFormat(String password);

}
