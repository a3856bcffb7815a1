/*
 * A callback with empty default methods, so a subclass overrides only the events it needs.
 */
package com.zenrira.collectinfo.common;

public class SimpleCallBack<T> {

    public void onComplete() {
    }

    public void handleResponse(T response) {
    }

    public void handleBaseResponse(BaseResponse<T> response) {
    }

    public void onError(Throwable error) {
    }
}
