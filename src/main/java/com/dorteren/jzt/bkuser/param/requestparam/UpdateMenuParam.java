/*
 * Menu update body with the target id, new name, type and a Double order value.
 */
package com.dorteren.jzt.bkuser.param.requestparam;

import lombok.Data;

@Data
public class UpdateMenuParam {

    private String id;

    private String menuName;

    private Integer type;

    private Double order;
}
