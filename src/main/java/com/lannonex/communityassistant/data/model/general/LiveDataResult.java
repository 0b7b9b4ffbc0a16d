/*
 * Immutable pair of a value and an error message for LiveData observers. The one-argument
 * constructor leaves error null, so a non-null error marks a failed result.
 */
package com.lannonex.communityassistant.data.model.general;

/**
 * LiveData 的结果：数据，出错时另有错误信息
 */
public class LiveDataResult<T> {
    private final T data;
    private final String error;

    public LiveDataResult(T data) {
        this(data, null);
    }

    public LiveDataResult(T data, String error) {
        this.data = data;
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
