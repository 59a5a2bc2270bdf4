/*
 * JSON body for menu deletion that carries only the target id.
 */
package com.dorteren.jzt.bkuser.param.requestparam;

import lombok.Data;

@Data
public class DeleteMenuParam {

    private String id;
}
