/*
 * Handle over a wrapped request that exposes its body, headers, caching, retry and cancel state,
 * and takes a typed error callback.
 */
package com.selrotor.core.network;

import com.selrotor.core.async.ICallback;

import java.util.Map;

/**
 * A handle on a request: what it sends, its settings, and the callback of its error.
 *
 * @param <R> the type of the wrapped request
 * @param <E> the type of the error handed to the error callback
 */
public interface IRequest<R, E> {
    R getRequest();

    byte[] getRequestBody();

    IRetryPolicy getRetryPolicy();

    String getRequestBodyContentType();

    Map<String, String> getRequestHeaders();

    boolean isRequestCanceled();

    void cancelRequest();

    String getRequestCacheKey();

    int getRequestSequence();

    IRequest<?, ?> setRequestSequence(int sequence);

    int getRequestTrafficStatsTag();

    Object getRequestTag();

    /**
     * Setters return the handle so calls can be chained, as requestHandleKeepsItsSettings does
     * with tag, retry policy and caching.
     */
    IRequest<?, ?> setRequestTag(Object tag);

    IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy policy);

    IRequest<?, ?> setRequestShouldCache(boolean shouldCache);

    boolean shouldCache();

    void setErrorCallback(ICallback<E> callback);

    /**
     * The tests expect this to follow the retry policy, giving 1234 after a DefaultRetryPolicy
     * with that initial timeout.
     */
    int getTimeoutMs();
}
