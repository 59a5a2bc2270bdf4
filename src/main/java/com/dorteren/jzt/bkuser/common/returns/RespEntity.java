/*
 * Uniform response body of code, message and optional data; the RespCode constructors copy that
 * code's text, while the string constructor lets a caller send any code and message.
 */
package com.dorteren.jzt.bkuser.common.returns;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 统一返回结果
 */
@Data
@NoArgsConstructor
public class RespEntity {

    private String code;

    private String msg;

    private Object data;

    public RespEntity(RespCode respCode) {
        this.code = respCode.getCode();
        this.msg = respCode.getMessage();
    }

    public RespEntity(RespCode respCode, Object data) {
        this(respCode);
        this.data = data;
    }

    public RespEntity(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
