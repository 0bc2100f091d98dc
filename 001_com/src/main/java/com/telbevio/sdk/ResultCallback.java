package com.telbevio.sdk;

/**
 * Receives the result of an asynchronous operation.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
