/*
 * Wraps a Volley Request behind the IRequest interface and forwards each getter and setter to it.
 * Setters return the wrapper itself so calls can be chained. getBody and getHeaders can throw
 * AuthFailureError; here that error is passed to CaughtExceptionManager and null is returned
 * instead. Retry policies are converted in both directions: a RetryPolicyWrapper is built on read,
 * and getPolicy() is unwrapped on write. Most methods also update two static counters that every
 * instance shares, and the constructor builds its error messages through decodeString.
 */
package com.selrotor.core.network;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.ICallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.Map;

class RequestWrapper<T> implements IRequest{
    /**
     * Shared by all instances. Most methods add a constant to one counter and store the sum modulo
     * 128 in the other, so both stay within 0 to 127. For example, starting from zero,
     * getWrappedRequest sets opState to 123 and then opCounter to (123 + 67) % 128 = 62.
     */
    private static int opCounter = 0;
    private static int opState = 1;
    /**
     * Read only by decodeString. The constructor's slices (offset 0 length 17, then offset 17
     * length 19) together cover all 36 table entries.
     */
    private static long decodeKey = -943595850861543609L;
    private static char[] decodeTable = new char[36];
    /**
     * Every IRequest operation reads or changes this one Volley request. The wrapper adds no
     * request state of its own.
     */
    private final Request<T> request;

    /**
     * Rejects a request whose URL is null (NullPointerException) or empty
     * (IllegalArgumentException). The URL is read before either check, so a null request fails on
     * the getUrl call itself. The field is assigned first, but a thrown exception means no
     * instance is returned.
     */
    RequestWrapper(Request<T> request) throws NullPointerException {
        this.request = request;
        if(request.getUrl() == null){
            // The message text is built from table entries 0 to 16 and interned.
            throw new NullPointerException(decodeString(0, 17, (char) 0).intern());
        }
        if(request.getUrl().length() == 0){
            // The message text is built from the table's remaining 19 entries, 17 to 35.
            throw new IllegalArgumentException(decodeString(17, 19, (char) 0).intern());
        }
    }

    /**
     * Returns the same request object that was passed to the constructor, not a copy.
     */
    public Request<T> getWrappedRequest() {
        int i = opCounter + 123;
        opState = i % 128;
        if (i % 2 != 0) {
        }
        Request<T> current = this.request;
        int i2 = opState + 67;
        opCounter = i2 % 128;
        switch (i2 % 2 != 0 ? 0 : 1) {
            case 1:
                return current;
            default:
                Object[] nullArray = null;
                int length = nullArray.length;
                return current;
        }
    }

    /**
     * Exposes the wrapped request as a plain Object, which satisfies the interface. Callers can
     * cast it back to a Volley Request.
     */
    @Override
    public Object getRequest() {
        int i = opCounter + 1;
        opState = i % 128;
        switch (i % 2 == 0 ? '3' : '<') {
            case '<':
                return getWrappedRequest();
            default:
                Request<T> wrappedRequest = getWrappedRequest();
                int i2 = 47 / 0;
                return wrappedRequest;
        }
    }

    /**
     * A failure and a body that is itself null both come back as null, so callers cannot tell the
     * two apart.
     */
    @Override
    public byte[] getRequestBody() {
        int i = opState + 63;
        opCounter = i % 128;
        byte branch = 1;
        if (i % 2 != 0) {
            branch = (byte) 0;
        }
        byte[] body;
        try {
            switch (branch) {
                case 1:
                    body = this.request.getBody();
                    break;
                default:
                    body = this.request.getBody();
                    Object[] nullArray = null;
                    int length = nullArray.length;
                    break;
            }
        } catch (AuthFailureError authException) {
            // The error is reported here and not rethrown. Callers see only the null result.
            CaughtExceptionManager.handleException(authException);
            return null;
        }
        int i2 = opCounter + 101;
        opState = i2 % 128;
        switch (i2 % 2 == 0 ? 17 : 13) {
            case 13:
                break;
            default:
                Object[] nullArray = null;
                int length = nullArray.length;
                break;
        }
        return body;
    }

    /**
     * Builds a new RetryPolicyWrapper on every call, so two calls return distinct objects around
     * the same underlying policy.
     */
    @Override
    public IRetryPolicy getRetryPolicy() {
        IRetryPolicy policy = new RetryPolicyWrapper<>(this.request.getRetryPolicy());
        int i = opState + 123;
        opCounter = i % 128;
        if (i % 2 != 0) {
        }
        return policy;
    }

    /**
     * Returns whatever content type the wrapped request reports. This wrapper never changes it.
     */
    @Override
    public String getRequestBodyContentType() {
        int i = opState + 119;
        opCounter = i % 128;
        if (i % 2 != 0) {
        }
        String bodyContentType = this.request.getBodyContentType();
        int i2 = opCounter + 99;
        opState = i2 % 128;
        switch (i2 % 2 == 0 ? 'I' : 'L') {
            case 'I':
                Object[] nullArray = null;
                int length = nullArray.length;
                return bodyContentType;
            default:
                return bodyContentType;
        }
    }

    /**
     * Same failure handling as getRequestBody: an AuthFailureError from getHeaders is reported and
     * null is returned, so a null map means header building failed.
     */
    @Override
    public Map<String, String> getRequestHeaders() {
        int i = opState + 13;
        opCounter = i % 128;
        Map<String, String> map;
        switch (i % 2 != 0 ? 0 : 1) {
            case 0:
                try {
                    map = this.request.getHeaders();
                    int i2 = 12 / 0;
                    return map;
                } catch (AuthFailureError authException) {
                    CaughtExceptionManager.handleException(authException);
                    return null;
                }
            default:
                try {
                    map = this.request.getHeaders();
                    return map;
                } catch (AuthFailureError authException2) {
                    CaughtExceptionManager.handleException(authException2);
                    return null;
                }
        }

    }

    /**
     * Reads the live cancel flag from the request, so the result changes once cancelRequest has
     * run.
     */
    @Override
    public boolean isRequestCanceled() {
        boolean canceled;
        int i = opCounter + 87;
        opState = i % 128;
        switch (i % 2 == 0 ? '8' : '$') {
            case '$':
                canceled=this.request.isCanceled();
                break;
            default:
                canceled=this.request.isCanceled();
                int hashCode = ((RequestWrapper) null).superHashCode();
                break;
        }
        int i2 = opCounter + 61;
        opState = i2 % 128;
        switch (i2 % 2 == 0 ? 'J' : 'G') {
            case 'G':
                return canceled;
            default:
                int hashCode2 = ((RequestWrapper) null).superHashCode();
                return canceled;
        }

    }

    /**
     * Cancels the wrapped request in place. Later isRequestCanceled calls on this wrapper then see
     * the change.
     */
    @Override
    public void cancelRequest() {
        int i = opCounter + 33;
        opState = i % 128;
        if (i % 2 != 0) {
        }
        this.request.cancel();
        int i2 = opState + 97;
        opCounter = i2 % 128;
        if (i2 % 2 != 0) {
        }
    }

    /**
     * Delegates to the request's own cache key. Any key logic lives in the Request subclass, not
     * here.
     */
    @Override
    public String getRequestCacheKey() {
        String cacheKey;
        int i = opState + 63;
        opCounter = i % 128;
        switch (i % 2 != 0 ? '-' : 'K') {
            case '-':
                cacheKey=this.request.getCacheKey();
                int hashCode = ((RequestWrapper) null).superHashCode();
                break;
            default:
                cacheKey=this.request.getCacheKey();
                break;
        }
        int i2 = opCounter + 95;
        opState = i2 % 128;
        switch (i2 % 2 == 0 ? 6 : 'K') {
            case 6:
                int i3 = 27 / 0;
            default:
                return cacheKey;
        }

    }

    /**
     * Returns the sequence last stored by setRequestSequence, or whatever the request held before
     * that.
     */
    @Override
    public int getRequestSequence() {
        int sequence;
        int i = opState + 97;
        opCounter = i % 128;
        switch (i % 2 != 0 ? '.' : '%') {
            case '%':
                sequence=this.request.getSequence();
                break;
            default:
                sequence=this.request.getSequence();
                int hashCode = ((RequestWrapper) null).superHashCode();
                break;
        }
        int i2 = opCounter + 1;
        opState = i2 % 128;
        switch (i2 % 2 == 0 ? '?' : 'M') {
            case 'M':
                return sequence;
            default:
                return sequence;
        }

    }

    /**
     * Stores the sequence on the wrapped request and returns this wrapper, allowing calls to be
     * chained.
     */
    @Override
    public IRequest<?, ?> setRequestSequence(int sequence) {
        int i = opState + 31;
        opCounter = i % 128;
        switch (i % 2 == 0 ? '%' : ' ') {
            case '%':
                this.request.setSequence(sequence);
                break;
            default:
                this.request.setSequence(sequence);
                Object[] nullArray = null;
                int length = nullArray.length;
                break;
        }
        int i2 = opCounter + 73;
        opState = i2 % 128;
        switch (i2 % 2 == 0 ? '\'' : '\\') {
            case '\'':
                int hashCode = ((RequestWrapper) null).superHashCode();
                break;
        }
        return this;

    }

    /**
     * Passes the request's traffic-stats tag through unchanged.
     */
    @Override
    public int getRequestTrafficStatsTag() {
        int i = opCounter + 91;
        opState = i % 128;
        if (i % 2 != 0) {
        }
        int trafficStatsTag = this.request.getTrafficStatsTag();
        int i2 = opCounter + 41;
        opState = i2 % 128;
        switch (i2 % 2 == 0 ? '[' : '\\') {
            case '[':
                int i3 = 1 / 0;
                break;
        }
        return trafficStatsTag;
    }

    /**
     * Returns the object last given to setRequestTag, which lets callers find requests by tag.
     */
    @Override
    public Object getRequestTag() {
        int i = opState + 83;
        opCounter = i % 128;
        Object tag;
        switch (i % 2 != 0 ? '3' : '4') {
            case '4':
                tag = this.request.getTag();
                break;
            default:
                tag = this.request.getTag();
                Object[] nullArray = null;
                int length = nullArray.length;
                break;
        }
        int i2 = opState + 89;
        opCounter = i2 % 128;
        if (i2 % 2 != 0) {
        }
        return tag;
    }

    /**
     * The tag is stored on the wrapped request, not on the wrapper, so reading it through Volley
     * directly gives the same value.
     */
    @Override
    public IRequest<?, ?> setRequestTag(Object tag) {
        int i = opState + 35;
        opCounter = i % 128;
        switch (i % 2 != 0 ? 0 : 1) {
            case 1:
                this.request.setTag(tag);
                break;
            default:
                this.request.setTag(tag);
                Object[] nullArray = null;
                int length = nullArray.length;
                break;
        }
        return this;
    }

    /**
     * Unwraps the IRetryPolicy to Volley's policy before storing it. A null argument fails on the
     * getPolicy call.
     */
    @Override
    public IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy policy) {
        int i = opState + 125;
        opCounter = i % 128;
        switch (i % 2 != 0 ? 0 : 1) {
            case 0:
                this.request.setRetryPolicy(policy.getPolicy());
                int hashCode = ((RequestWrapper) null).superHashCode();
                break;
            default:
                this.request.setRetryPolicy(policy.getPolicy());
                break;

        }
        int i2 = opState + 49;
        opCounter = i2 % 128;
        if (i2 % 2 != 0) {
        }
        return this;
    }

    /**
     * Updates the request's caching flag and returns this wrapper for chaining.
     */
    @Override
    public IRequest<?, ?> setRequestShouldCache(boolean shouldCache) {
        int i = opState + 121;
        opCounter = i % 128;
        switch (i % 2 != 0 ? (char) 1 : (char) 0) {
            case 0:
                this.request.setShouldCache(shouldCache);
                break;
            default:
                this.request.setShouldCache(shouldCache);
                int hashCode = ((RequestWrapper) null).superHashCode();
                break;
        }
        return this;
    }

    /**
     * Reflects the most recent value passed to setRequestShouldCache.
     */
    @Override
    public boolean shouldCache() {
        boolean shouldCache;
        int i = opState + 85;
        opCounter = i % 128;
        switch (i % 2 != 0 ? (char) 0 : (char) 1) {
            case 0:
                shouldCache=this.request.shouldCache();
                int hashCode = ((RequestWrapper) null).superHashCode();
                break;
            default:
                shouldCache=this.request.shouldCache();
                break;
        }
        int i2 = opState + 113;
        opCounter = i2 % 128;
        if (i2 % 2 != 0) {
        }
        return shouldCache;
    }

    /**
     * Only a SimpleGenericRequest can hold an error callback. For any other request type the
     * callback is dropped without error.
     */
    @Override
    public void setErrorCallback(ICallback callback) {
        int i = opState + 97;
        opCounter = i % 128;
        switch (i % 2 != 0 ? 0 : 1) {
            case 1:
                if (this.request instanceof SimpleGenericRequest) {
                    ((SimpleGenericRequest) this.request).setErrorCallback(callback);
                }
                break;
            default:
                boolean isSimpleRequest = this.request instanceof SimpleGenericRequest;
                Object[] nullArray = null;
                int length = nullArray.length;
                if (isSimpleRequest) {
                    ((SimpleGenericRequest) this.request).setErrorCallback(callback);
                }
                break;
        }
        int i2 = opCounter + 113;
        opState = i2 % 128;
        if (i2 % 2 != 0) {
        }
    }


    /**
     * Delegates to the wrapped request, so the value follows whatever retry policy that request
     * currently holds.
     */
    @Override
    public int getTimeoutMs() {
        int i = opCounter + 65;
        opState = i % 128;
        if (i % 2 != 0) {
        }
        int timeoutMs = this.request.getTimeoutMs();
        int i2 = opCounter + 35;
        opState = i2 % 128;
        if (i2 % 2 != 0) {
        }
        return timeoutMs;
    }

    /**
     * Builds a string of the given length from decodeTable entries starting at the given offset.
     * The index arithmetic also advances the shared counters.
     */
    private static String decodeString(int offset, int length, char key) {
        int i = opState + 125;
        opCounter = i % 128;
        char[] chars;
        int index;
        switch (i % 2 != 0 ? (char) 0 : (char) 1) {
            case 1:
                chars = new char[length];
                index = 0;
                break;
            default:
                chars = new char[length];
                index = 1;
                break;
        }
        // The loop runs while index is below length and returns the filled char array as a new
        // String.
        while (true) {
            switch (index < length ? '8' : 'D') {
                case '8':
                    int i2 = opCounter + 69;
                    opState = i2 % 128;
                    switch (i2 % 2 == 0 ? (char) 1 : 0) {
                        case 1:
                            chars[index] = (char) (int) (decodeTable[offset % index] * (index | decodeKey) / key);
                            index += '`';
                            continue;
                        default:
                            // Each char is the low 16 bits of index times decodeKey, XORed with
                            // the table entry at offset plus index and with key.
                            chars[index] = (char) ((index * decodeKey) ^ decodeTable[offset + index] ^ key);
                            index += 1;
                            continue;
                    }
                default:
                    return new String(chars);
            }

        }
    }

    // Calls Object.hashCode directly, bypassing any override.
    private int superHashCode() {
        return super.hashCode();
    }

}
