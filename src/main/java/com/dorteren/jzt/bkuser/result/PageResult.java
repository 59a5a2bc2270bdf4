/*
 * Paging envelope that copies position and total from a MyBatis-Plus page and wraps a separately
 * converted list.
 */
package com.dorteren.jzt.bkuser.result;

import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

import lombok.Data;

/**
 * 分页结果：页码、每页条数、总数取自分页查询，list为转换后的当页数据
 */
@Data
public class PageResult<T> {

    private int pageNum;

    private int pageSize;

    private long total;

    private List<T> list;

    public PageResult(IPage<?> page, List<T> list) {
        // Narrowing casts, because IPage reports current page and size as long.
        this.pageNum = (int) page.getCurrent();
        this.pageSize = (int) page.getSize();
        this.total = page.getTotal();
        this.list = list;
    }
}
