/*
 * Carries one server response, with the type parameter fixing the type of result and metaData
 * holding untyped extra values. The setters let code build an envelope as well as read one, and
 * toString prints all four fields.
 */
package com.valdaria.sinology.model.DTO;

import java.util.Map;

/**
 * 服务器 HTTP 接口的统一返回格式: {"result":..., "metaData":{...}, "message":"...", "success":true}.
 * Gson 与 fastjson 都按字段名解析它。
 */
public class OutMsg<T> {
    /**
     * Stays null when the response has no result key.
     */
    private T result;
    private Map<String, Object> metaData;
    private String message;
    /**
     * Is false when the key is absent, because a primitive boolean defaults to false.
     */
    private boolean success;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }

    public void setMetaData(Map<String, Object> metaData) {
        this.metaData = metaData;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "OutMsg{result=" + result + ", metaData=" + metaData + ", message='" + message + "', success=" + success + "}";
    }
}
