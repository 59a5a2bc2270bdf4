/*
 * One child menu row with its parent; type is a String here, unlike the menu list's Long.
 */
package com.dorteren.jzt.bkuser.result;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class SecondMenuResult {

    private String id;

    private String parentId;

    private String resourceId;

    private String resourceName;

    private String type;
}
