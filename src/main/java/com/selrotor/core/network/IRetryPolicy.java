/*
 * Wraps a Volley RetryPolicy so request handles can pass it around.
 */
package com.selrotor.core.network;

import com.android.volley.RetryPolicy;

/**
 * Holds the retry policy of a request.
 */
public interface IRetryPolicy {
    RetryPolicy getPolicy();
}
