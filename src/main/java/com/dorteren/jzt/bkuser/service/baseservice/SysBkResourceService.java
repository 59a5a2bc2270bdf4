/*
 * MyBatis-Plus service for SysBkResource rows, adding a query that returns the resources tied to a
 * given user id.
 */
package com.dorteren.jzt.bkuser.service.baseservice;

import com.baomidou.mybatisplus.extension.service.IService;
import com.dorteren.jzt.bkuser.domain.SysBkResource;

import java.util.List;

public interface SysBkResourceService extends IService<SysBkResource> {

    List<SysBkResource> selectResourceByUserId(String userId);
}
