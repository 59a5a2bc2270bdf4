/*
 * Request body for adding a third-level menu under a second-level menu identified by its code and
 * type; blank strings and null numbers fail validation.
 */
package com.dorteren.jzt.bkuser.param.requestparam;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class AddThirdMenusParam {
    @NotBlank(message = "二级菜单编号不能为空")
    private String secondMenuCodeName;
    @NotNull(message = "二级菜单类型不能为空")
    private Integer secondMenuType;
    /**
     * Unlike the second-level type, only null is rejected here, with no range check.
     */
    @NotNull(message = "类型不能为空")
    private Integer type;
    @NotBlank(message = "三级菜单名称不能为空")
    private String thirdMenuName;
    @NotNull(message = "order不能为空")
    private Double order;
    @NotBlank(message = "三级菜单编号不能为空")
    private String thirdMenuCodeName;
}
