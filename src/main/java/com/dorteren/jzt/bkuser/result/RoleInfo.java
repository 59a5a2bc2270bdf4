/*
 * A role's id, its name and the ids of the resources it holds.
 */
package com.dorteren.jzt.bkuser.result;

import java.util.List;

import lombok.Data;

@Data
public class RoleInfo {

    private String roleId;

    private String roleName;

    private List<String> rescIds;
}
