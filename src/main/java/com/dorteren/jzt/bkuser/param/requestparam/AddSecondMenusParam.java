/*
 * Request body for adding a second-level menu under the first-level menu named by its code; Bean
 * Validation rejects blank strings and null numbers.
 */
package com.dorteren.jzt.bkuser.param.requestparam;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class AddSecondMenusParam {
    @NotBlank(message = "一级菜单编号不能为空")
    private String firstMenuCodeName;
    /**
     * Only 1 or 2 pass; 0 or 3 fails with the same message from either bound.
     */
    @NotNull(message = "类型不能为空")
    @Min(value = 1, message = "type类型非法")
    @Max(value = 2, message = "type类型非法")
    private Integer type;
    @NotBlank(message = "二级菜单名称不能为空")
    private String secondMenuName;
    @NotNull(message = "order不能为空")
    private Double order;
    @NotBlank(message = "二级菜单编号不能为空")
    private String secondMenuCodeName;
}
