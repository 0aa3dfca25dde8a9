package com.syvitia.android.core.model;

/**
 * Envelope of every community server answer: code 1 is success.
 */
public class BaseModel<T> {
    private int code;
    private String msg;
    private T obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getObj() {
        return obj;
    }
}
