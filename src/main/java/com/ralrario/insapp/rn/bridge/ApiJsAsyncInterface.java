package com.ralrario.insapp.rn.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 异步接口，和直接接口的区别在于异步接口通过Native消息通道返回
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ApiJsAsyncInterface {
}
