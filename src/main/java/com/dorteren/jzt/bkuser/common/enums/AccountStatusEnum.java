/*
 * Account status codes with display text; the one constant maps code 0 to the normal state.
 */
package com.dorteren.jzt.bkuser.common.enums;

public enum AccountStatusEnum {

    ACCOUNT_NORMAL_STATUS(0, "正常");

    private int code;

    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    AccountStatusEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
