/*
 * One menu resource row, with chained setters so a caller can fill it in one expression.
 */
package com.dorteren.jzt.bkuser.result;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class MenuListResult {

    private String id;

    private String resourceId;

    private String resourceName;

    private String parentId;

    private Double orderNum;

    private Long type;
}
