/*
 * Tree node for resources, filled by Dozer: each @Mapping names the matching field of the other
 * class, parentId maps by its own name, and child holds nested nodes.
 */
package com.dorteren.jzt.bkuser.result;

import java.util.List;

import lombok.Data;
import org.dozer.Mapping;

@Data
public class ResultResource {
    @Mapping("resourceId")
    private String rescId;

    @Mapping("resourceName")
    private String rescName;

    private String parentId;

    @Mapping("type")
    private int rescType;

    @Mapping("orderNum")
    private double order;

    private List<ResultResource> child;
}
