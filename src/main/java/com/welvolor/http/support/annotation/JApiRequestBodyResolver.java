package com.welvolor.http.support.annotation;

import com.welvolor.http.core.JRequestBodyResolver;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置请求参数解析器
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface JApiRequestBodyResolver {
    /**
     * 请求参数解析器类型
     */
    Class<? extends JRequestBodyResolver> value();

    /**
     * 是否缓存解析器，否则每次请求都创建一个 默认为true
     */
    boolean cache() default true;
}
