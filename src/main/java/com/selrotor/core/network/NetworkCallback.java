/*
 * Response callback that, as the tests check, gets onHeaders before onFinished for each successful
 * response.
 */
package com.selrotor.core.network;

import java.util.Map;

/**
 * Receives the response headers of a request, then its parsed result.
 *
 * @param <T> the type of the parsed result
 */
public interface NetworkCallback<T> {
    void onFinished(T result);

    void onHeaders(Map<String, String> headers);
}
