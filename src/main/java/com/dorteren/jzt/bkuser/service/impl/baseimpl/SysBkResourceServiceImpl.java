/*
 * Spring service for SysBkResource rows that passes the per-user resource query straight to the
 * mapper.
 */
package com.dorteren.jzt.bkuser.service.impl.baseimpl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.dorteren.jzt.bkuser.dao.SysBkResourceMapper;
import com.dorteren.jzt.bkuser.domain.SysBkResource;
import com.dorteren.jzt.bkuser.service.baseservice.SysBkResourceService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SysBkResourceServiceImpl extends ServiceImpl<SysBkResourceMapper, SysBkResource> implements SysBkResourceService {
    private static final Logger log = LoggerFactory.getLogger(SysBkResourceServiceImpl.class);

    @Override
    public List<SysBkResource> selectResourceByUserId(String userId) {
        // The SQL lives in SysBkResourceMapper.selectResourcesByUserId; this method adds no filter
        // of its own, so any deleted-row handling is up to that query.
        return baseMapper.selectResourcesByUserId(userId);
    }

}
