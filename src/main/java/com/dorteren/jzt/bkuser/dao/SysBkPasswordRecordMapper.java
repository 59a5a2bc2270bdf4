/*
 * MyBatis-Plus mapper giving generic CRUD on SysBkPasswordRecord rows through BaseMapper.
 */
package com.dorteren.jzt.bkuser.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.dorteren.jzt.bkuser.domain.SysBkPasswordRecord;

public interface SysBkPasswordRecordMapper extends BaseMapper<SysBkPasswordRecord> {

}
