/*
 * Turns any BusinessException escaping a REST controller into an ordinary RespEntity reply
 * carrying the exception's RespCode code and message, after logging it at info level; @Order(1)
 * ranks this advice ahead of advice with higher order values.
 */
package com.dorteren.jzt.bkuser.common.exception;

import com.dorteren.jzt.bkuser.common.returns.RespEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 全局统一的异常处理器
 */
@Order(1)
@RestControllerAdvice
public class GlobalBkExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalBkExceptionHandler.class);

    /**
     * 处理系统内部业务逻辑抛出的异常
     */
    @ExceptionHandler(value = BusinessException.class)
    public RespEntity dealBkBizException(BusinessException e) {
        log.info("bkUser业务异常:   " + e.getMsg());
        return new RespEntity(e.getRespCode().getCode(), e.getMsg());
    }
}
