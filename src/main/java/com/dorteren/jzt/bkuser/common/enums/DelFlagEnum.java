/*
 * Names the integer delete flag: 0 means a normal record and 1 means a deleted one.
 */
package com.dorteren.jzt.bkuser.common.enums;

public enum DelFlagEnum {

    NORMAL(0, "正常"),
    DEL(1, "删除");

    private int code;

    private String desc;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    DelFlagEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Scans values() in order; an unmatched code such as 2 yields null rather than an exception.
     */
    public static DelFlagEnum getByCode(int code) {
        for (DelFlagEnum item : DelFlagEnum.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
