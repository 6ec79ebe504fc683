/*
 * Callback interface that hands back one result once an asynchronous operation completes.
 */
package com.selrotor.core.async;

/**
 * Receives the result of an asynchronous operation.
 *
 * @param <T> the type of the result
 */
public interface ICallback<T> {
    void onFinished(T result);
}
