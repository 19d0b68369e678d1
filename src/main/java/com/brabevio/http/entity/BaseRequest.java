/*
 * Subclasses override getType so the request converter's adapter covers their own fields.
 */
package com.brabevio.http.entity;

import java.lang.reflect.Type;

/**
 * Desc:通用Api请求参数基类，getType()返回用于Gson转换请求体的类型
 */
public class BaseRequest {

    public Type getType() {
        return BaseRequest.class;
    }
}
