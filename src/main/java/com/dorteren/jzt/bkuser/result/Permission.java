/*
 * A user row for the permission page, with its last operator and role names.
 */
package com.dorteren.jzt.bkuser.result;

import java.util.List;

import lombok.Data;

@Data
public class Permission {

    private String userId;

    private String email;

    private String insertTime;

    private String lastOperator;

    private List<String> roleNames;
}
