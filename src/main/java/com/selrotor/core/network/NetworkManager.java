/*
 * Creates Volley-backed requests wrapped in IRequest handles and queues them on one RequestQueue
 * owned by the manager. A caller builds a request with a create method, may adjust it through the
 * handle, and then passes it to send. Headers and results go to the NetworkCallback, and errors go
 * to the callback set with setErrorCallback.
 */
package com.selrotor.core.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.selrotor.core.util.ByteArrayWrapper;

import org.json.JSONObject;

/**
 * Builds byte and JSON requests and sends them on a Volley queue.
 */
public class NetworkManager {
    private final RequestQueue queue;

    public NetworkManager(Context context) {
        // Volley.newRequestQueue builds and starts the queue, so requests added later run with no
        // further setup.
        queue = Volley.newRequestQueue(context);
    }

    /**
     * Creates a GET request whose response body is handed to the callback as a
     * {@link ByteArrayWrapper}.
     *
     * @throws NullPointerException     if the URL is null
     * @throws IllegalArgumentException if the URL is empty
     */
    public IRequest<Request<?>, VolleyError> createByteArrayRequest(String url, boolean skipParse,
            NetworkCallback<ByteArrayWrapper> callback) {
        // With skipParse true the callback's result is null instead of the body, as fetchesBytes
        // checks.
        return new RequestWrapper<ByteArrayWrapper>(new ByteArrayRequest(url, skipParse, callback));
    }

    /**
     * Creates a request whose response body is handed to the callback as a {@link JSONObject}.
     *
     * @param method the HTTP method, one of {@link Request.Method}
     * @throws NullPointerException     if the URL is null
     * @throws IllegalArgumentException if the URL is empty
     */
    public IRequest<Request<?>, VolleyError> createJsonRequest(int method, String url, byte[] postBody,
            boolean skipParse, boolean compressRequest, NetworkCallback<JSONObject> callback) {
        return new RequestWrapper<JSONObject>(
                new JsonRequest(method, url, postBody, skipParse, compressRequest, callback));
    }

    /**
     * Sends a request created by this manager.
     */
    public void send(IRequest<Request<?>, VolleyError> request) {
        // Only the inner Volley request is queued; the handle itself is not kept.
        queue.add(request.getRequest());
    }
}
