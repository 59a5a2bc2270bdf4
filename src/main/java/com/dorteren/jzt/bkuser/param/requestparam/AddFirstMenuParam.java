/*
 * Request body for creating a first-level menu; Bean Validation rejects a blank name or code and a
 * null order weight.
 */
package com.dorteren.jzt.bkuser.param.requestparam;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class AddFirstMenuParam {
    @NotBlank(message = "一级栏目名称不能为空")
    private String firstMenuName;

    @NotBlank(message = "一级栏目编码不能为空")
    private String firstMenuCodeName;

    @NotNull(message = "排序权值不能为空")
    private Double order;
}
