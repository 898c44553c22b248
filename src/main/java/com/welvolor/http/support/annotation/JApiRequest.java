package com.welvolor.http.support.annotation;

import com.welvolor.http.core.JMethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求接口注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JApiRequest {
    /**
     * 请求接口名称
     */
    String value();

    /**
     * 请求方法
     */
    JMethod method() default JMethod.GET;

    /**
     * 当请求错误时不抛出异常
     */
    boolean ignoreError() default false;

    /**
     * 默认字符集
     */
    String charset() default "UTF-8";

    /**
     * 强制允许Body
     */
    boolean forceHasBody() default false;

    /**
     * 超时时间
     */
    int timeout() default 5000;
}
