/*
 * Pairs the integer codes 0 and 1 with the constants NORMAL and DEL, each with a display
 * description.
 */
package com.dorteren.jzt.bkuser.common.enums;

public enum VisibleEnum {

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

    VisibleEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Linear scan over values(); a code matching no constant returns null, which callers must
     * handle.
     */
    public static VisibleEnum getByCode(int code) {
        for (VisibleEnum item : VisibleEnum.values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return null;
    }
}
