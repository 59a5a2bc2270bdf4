/*
 * Base class for paged request bodies. A field the client leaves out keeps its initial value, but
 * an explicit null replaces it.
 */
package com.dorteren.jzt.bkuser.param.requestparam;

import lombok.Data;

/**
 * 分页参数，未传时取第1页、每页10条
 */
@Data
public class PageRequestParam {

    private Integer pageNum = 1;

    private Integer pageSize = 10;
}
