/*
 * Holds a Volley RetryPolicy and returns it under its own type T, so callers keep the concrete
 * policy without casting.
 */
package com.selrotor.core.network;

import com.android.volley.RetryPolicy;

/**
 * Implements {@link IRetryPolicy} over a Volley {@link RetryPolicy}.
 */
public class RetryPolicyWrapper<T extends RetryPolicy> implements IRetryPolicy {
    private final T policy;

    public RetryPolicyWrapper(T policy) {
        this.policy = policy;
    }

    @Override
    public T getPolicy() {
        return policy;
    }
}
