/*
 * Unchecked exception that carries a response code and the message to send back, letting service
 * code abort a request by throwing.
 */
package com.dorteren.jzt.bkuser.common.exception;

import com.dorteren.jzt.bkuser.common.returns.RespCode;

/**
 * 业务异常，由GlobalBkExceptionHandler转为返回结果
 */
public class BusinessException extends RuntimeException {

    private final RespCode respCode;

    private final String msg;

    public BusinessException(RespCode respCode) {
        // With no explicit message, the code's own message is used, and both constructors pass it
        // to super, so getMsg and getMessage return the same text.
        this(respCode, respCode.getMessage());
    }

    public BusinessException(RespCode respCode, String msg) {
        super(msg);
        this.respCode = respCode;
        this.msg = msg;
    }

    public RespCode getRespCode() {
        return respCode;
    }

    public String getMsg() {
        return msg;
    }
}
