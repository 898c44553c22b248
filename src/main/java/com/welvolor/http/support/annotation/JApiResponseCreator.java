package com.welvolor.http.support.annotation;

import com.welvolor.http.support.JResponseCreator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置响应代理
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface JApiResponseCreator {
    /**
     * 响应处理器类型
     */
    Class<? extends JResponseCreator> value();

    /**
     * 是否缓存处理器，否则每次请求都创建一个 默认为true
     */
    boolean cache() default true;
}
