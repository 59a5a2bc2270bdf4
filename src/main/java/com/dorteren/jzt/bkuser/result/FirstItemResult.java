/*
 * Result row of id, resourceId and resourceName; setters return this, so one expression can fill
 * it.
 */
package com.dorteren.jzt.bkuser.result;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class FirstItemResult {

    private String id;

    private String resourceId;

    private String resourceName;
}
