package com.zenrira.collectinfo.common;

/**
 * Envelope of every server answer: {"code": 200, "msg": "...", "resultInfo": ...}.
 * Code 200 means success; Quicker.somethingHappened decides on it.
 */
public class BaseResponse<T> {

    public static final int CODE_SUCCESS = 200;

    private int code;
    private String msg;
    private T resultInfo;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResultInfo() {
        return resultInfo;
    }
}
