/*
 * One role row as the role page returns it, including creator, modifier and deleted flag.
 */
package com.dorteren.jzt.bkuser.result;

import java.util.Date;

import lombok.Data;

@Data
public class RoleResult {

    private Long id;

    private String roleId;

    private String roleName;

    private String creator;

    private String modifier;

    private Date createdDate;

    private Integer deleted;
}
