package com.welvolor.http.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求头注解
 * <p>
 * 可用于类、方法和参数上
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER })
public @interface JHeader {
    /**
     * header key
     */
    String value() default "";

    /**
     * 多个参数时的项分隔符
     */
    String itemDelimiter() default "&";

    /**
     * 多个参数时的key-value分隔符
     */
    char kvDelimiter() default '=';

    /**
     * 是否是必须的
     */
    boolean required() default true;
}
