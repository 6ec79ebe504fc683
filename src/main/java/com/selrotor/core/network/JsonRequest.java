/*
 * Sends a request with a caller-chosen method and optional body, then parses the response text
 * into a JSONObject for a NetworkCallback. The constructor can add two request headers.
 * parseNetworkResponse gives the headers to the callback and returns a null result for a null
 * callback or skipParse. A 304 becomes an error. Otherwise the body may be decompressed based on a
 * header, is decoded with the response charset and then parsed. Charset and JSON failures are
 * reported to CaughtExceptionManager and turned into ParseError. deliverResponse passes the parsed
 * object to onFinished. All strings the class uses come from decodeString slicing the shared
 * encodedChars table.
 */
package com.selrotor.core.network;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.CompressionLibrary;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Request whose response body is parsed as a {@link JSONObject}. The body is
 * decompressed first when a response header marks it as compressed.
 */
final class JsonRequest extends SimpleGenericRequest {
    /**
     * When null, parseNetworkResponse returns an empty success and deliverResponse does nothing.
     */
    private final NetworkCallback<JSONObject> callback;
    /**
     * Checked after the null-callback case but before the 304 check, so it also hides not-modified
     * responses.
     */
    private boolean skipParse;
    private byte[] pendingBody = null;

    // Obfuscation counters: flowCounter stays even and flowSeed odd, which keeps
    // the trap branches below from running.
    private static int flowCounter;
    private static int flowSeed;
    private static long decodeKey;
    /**
     * Every string is a slice of this table. The largest slice used is offset 336 with length 62,
     * which ends exactly at 398.
     */
    private static char[] encodedChars = new char[398];

    static {
        flowCounter = 0;
        flowSeed = 1;
        decodeKey = 1154733853500777792L;
        new Logger();
        int step = flowSeed + 11;
        flowCounter = step % 128;
    }

    /**
     * Hands a parsed response to the callback.
     */
    @Override
    protected final void deliverResponse(Object result) {
        int step = flowCounter + 7;
        flowSeed = step % 128;

        // The result comes from parseNetworkResponse, so it is either a JSONObject or null,
        // including for an empty body.
        JSONObject response = (JSONObject) result;
        if (callback != null) {
            step = flowSeed + 117;
            flowCounter = step % 128;
            // Exceptions from onFinished are handled and swallowed, so Volley's delivery does not
            // see them.
            try {
                callback.onFinished(response);
                if (step % 2 != 0) {
                    int trap = 54 / 0;
                }
            } catch (Throwable t) {
                CaughtExceptionManager.handleException(t);
                return;
            }
        }
    }

    /**
     * Creates a new request with the given method.
     *
     * @param method
     *            the HTTP method to use
     * @param url
     *            URL to fetch the response at
     * @param postBody
     *            A possibly-null byte array containing the body
     * @param skipParse
     *            If true, the response is not parsed and an empty success is returned
     * @param compressRequest
     *            If true, extra request headers are added
     * @param callback
     *            Receives the response headers and the parsed result
     */
    JsonRequest(int method, String url, final byte[] postBody, boolean skipParse,
            boolean compressRequest, NetworkCallback<JSONObject> callback) {
        // The method, URL and possibly-null body go straight to the superclass.
        super(method, url, postBody, callback);
        
        decodeString(0, 27, '\0').intern();
        
        this.callback = callback;
        this.skipParse = skipParse;

        if (compressRequest) {
            // Both calls use the same decoded header name, slice (27, 4), with different values.
            addRequestHeader(decodeString(27, 4, '\ude3c').intern(), decodeString(31, 16, '\u7856').intern());
            addRequestHeader(decodeString(27, 4, '\ude3c').intern(), decodeString(47, 15, '\u59ef').intern());
        }
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        byte[] data;
        String charset = null;
        String responseString = null;

        // onHeaders runs before every check, including for 304 and skipped responses.
        if (callback != null) {
            int step = flowCounter + 107;
            flowSeed = step % 128;
            callback.onHeaders(response.headers);
            step = flowCounter + 73;
            flowSeed = step % 128;
            if (step % 2 == 0) {
                int trap = 86 / 0;
            }
        }

        // One try block covers both charset decoding and JSON parsing, so either failure ends as a
        // ParseError for this response.
        try {
            decodeString(62, 30, '\u75a5').intern();

            if (callback == null) {
                decodeString(92, 36, '\udd33').intern();
                return Response.success(null, null);
            }

            if (skipParse) {
                decodeString(128, 47, '\0').intern();
                return Response.success(null, null);
            } else if (response.notModified) {
                decodeString(175, 58, '\ub104').intern();
                return Response.error(new ParseError(response));
            } else {
                data = response.data;
                // The header name is the slice (31, 16), the same slice used as the first header
                // value in the constructor. The gzip comparison at the next step uses the slice
                // (27, 4), which the constructor uses as the header name.
                if (response.headers.containsKey(decodeString(31, 16, '\u7856').intern())) {
                    String contentEncoding = response.headers.get(decodeString(31, 16, '\u7856').intern());
                    if (contentEncoding.equals(decodeString(27, 4, '\ude3c').intern()))
                        data = CompressionLibrary.decompressGzipToByteArray(data);
                    else if (contentEncoding.equals(decodeString(233, 7, '\0').intern())) {
                        // Both branches apply the same plain decompression.
                        int step = flowCounter + 109;
                        flowSeed = step % 128;
                        if (step % 2 == 0) {
                            data = CompressionLibrary.decompressToByteArray(data);
                            int length = ((Object[]) null).length;
                        } else {
                            data = CompressionLibrary.decompressToByteArray(data);
                        }
                    }
                }
            }

            // HttpHeaderParser falls back to Volley's default charset when the headers name none.
            charset = HttpHeaderParser.parseCharset(response.headers);
            // Throws UnsupportedEncodingException when the charset name is unknown.
            responseString = new String(data, charset);
            
            // An empty body yields a success with a null result and no cache entry, so it never
            // reaches the JSON parser and does not count as an error.
            if (responseString.equals("")) {
                decodeString(62, 30, '\u75a5').intern();
                return Response.success(null, null);
            }
            decodeString(240, 32, '\0').intern();
            // The cache entry is derived from the response headers, not from the decoded text.
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            // Throws JSONException when the text is not a JSON object.
            return Response.success(new JSONObject(responseString), entry);
        } catch (UnsupportedEncodingException e) {
            CaughtExceptionManager.handleException(e);
            decodeString(272, 64, '\0').intern();
            return Response.error(new ParseError(response));
        } catch (JSONException e) {
            CaughtExceptionManager.handleException(e);
            decodeString(336, 62, '\uef61').intern();
            return Response.error(new ParseError(response));
        }
    }

    @Override
    public final byte[] getBody() {
        int step = flowSeed + 43;
        flowCounter = step % 128;

        // The body comes from the superclass unchanged.
        byte[] returnValue = super.getBody();
        step = flowCounter + 95;
        flowSeed = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return returnValue;
    }
    
    // Decodes an obfuscated string constant from encodedChars.
    private static String decodeString(int offset, int length, char key) {
        // Copies length chars starting at offset. Each char at position i is XORed with
        // i*decodeKey and key, then cast to char; for (27, 4), the chars encodedChars[27] through
        // [30] are decoded with i from 0 to 3. An out-of-range slice would throw
        // ArrayIndexOutOfBoundsException.
        int index = 0;
        int step = flowSeed + 3;
        flowCounter = step % 128;
        char[] decoded = new char[length];
        step = flowSeed + 23;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            ((JsonRequest) null).superHashCode();
        }
        for (; index < length;) {
            decoded[index] = (char) (encodedChars[offset + index] ^ (index * decodeKey) ^ key);
            index++;
            step = flowSeed + 51;
            flowCounter = step % 128;
        }
        return new String(decoded);
    }

    private int superHashCode() {
        // Exposes the superclass hashCode.
        return super.hashCode();
    }
}
