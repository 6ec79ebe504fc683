/*
 * Base Volley request that sends a fixed body with headers gathered through addRequestHeader, and
 * routes Volley's error delivery to one optional callback. Subclasses supply the parsing and
 * response delivery that Request leaves abstract.
 */
package com.selrotor.core.network;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selrotor.core.async.ICallback;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request with a fixed body, headers added by the caller, and an
 * {@link ICallback} that receives the request's {@link VolleyError}.
 */
public abstract class SimpleGenericRequest<T> extends Request<T> {
    private final byte[] body;
    private final Map<String, String> headers = new HashMap<String, String>();
    private ICallback<VolleyError> errorCallback;

    public SimpleGenericRequest(int method, String url, byte[] body, NetworkCallback<?> callback) {
        // Volley's own error listener is null, so errors reach the caller only through
        // deliverError below.
        super(method, url, null);
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Adds a header to the request.
     *
     * @param value the header's value
     * @param name  the header's name
     */
    public void addRequestHeader(String value, String name) {
        // The argument order is value first, then name; adding the same name twice keeps the last
        // value.
        headers.put(name, value);
    }

    /**
     * Sets the callback that receives the {@link VolleyError} of this request.
     */
    public void setErrorCallback(ICallback<VolleyError> callback) {
        errorCallback = callback;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Without a callback set, errors are dropped silently.
        if (errorCallback != null) {
            errorCallback.onFinished(error);
        }
    }
}
