/*
 * Paged filter that adds a keyword, a list of user ids and a creator to the page fields.
 */
package com.dorteren.jzt.bkuser.param.requestparam;

import java.util.List;

import lombok.Data;

@Data
public class PermissionPageParam extends PageRequestParam {

    private String keyWord;

    private List<String> userIdListByIn;

    private String creator;
}
