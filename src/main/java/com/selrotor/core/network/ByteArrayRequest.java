/*
 * Fetches a URL with GET and delivers the response body to a NetworkCallback, wrapped in a
 * ByteArrayWrapper. Volley calls parseNetworkResponse with the raw response. That method first
 * passes the headers to the callback. Unless the callback is null, skipParse is set or the
 * response is a 304, it decompresses the body when a header matches one of two encodings, then
 * wraps the bytes with a cache entry. deliverResponse then passes the result to
 * callback.onFinished. Every method updates static int fields shared by all instances, and
 * decodeString builds header names and comparison values at run time.
 */
package com.selrotor.core.network;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.ByteArrayWrapper;
import com.selrotor.core.util.CompressionLibrary;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A Request for retrieving a {@link com.selrotor.core.util.ByteArrayWrapper} response
 * body at a given URL.
 */
final class ByteArrayRequest extends SimpleGenericRequest {
	/**
	 * May be null. parseNetworkResponse then returns an empty success after skipping onHeaders,
	 * and deliverResponse does nothing.
	 */
	private final NetworkCallback<ByteArrayWrapper> callback;
	/**
	 * When true, the default branch of the switch returns a success with a null result and no
	 * cache entry, so the body is never read.
	 */
	private boolean skipParse;
	private byte[] pendingBody = null;

	// Obfuscation counters: flowCounter stays even and flowSeed odd, which keeps
	// the trap branches below from running.
	private static int flowCounter = 0;
	private static int flowSeed;
	/**
	 * Each char that decodeString produces is XORed with this value, truncated to 16 bits.
	 */
	private static long decodeKey;

	static {
		flowSeed = 1;
		decodeKey = 4442826279612756829L;
		new Logger();
		int step = flowCounter + 13;
		flowSeed = step % 128;
		if (step % 2 == 0) {
			int trap = 31 / 0;
		}
	}

	/**
	 * Hands a received response to the callback.
	 */
	@Override
	protected final void deliverResponse(Object result) {
		int step = flowCounter + 1;
		flowSeed = step % 128;

		// The result comes from parseNetworkResponse, so it is either a ByteArrayWrapper or null.
		ByteArrayWrapper response = (ByteArrayWrapper) result;
		if (callback != null) {
			step = flowCounter + 21;
			flowSeed = step % 128;
			// Any Throwable from the callback goes to CaughtExceptionManager instead of
			// propagating out of Volley's delivery.
			try {
				callback.onFinished(response);
			} catch (Throwable t) {
				CaughtExceptionManager.handleException(t);
				return;
			}
			step = flowSeed + 97;
			flowCounter = step % 128;
			if (step % 2 != 0) {
				int trap = 7 / 0;
			}
		}
	}

	ByteArrayRequest(String url, boolean skipParse, NetworkCallback<ByteArrayWrapper> callback) {
		// The method is fixed to GET with a null third argument, and the callback is also handed
		// to the superclass.
		super(Request.Method.GET, url, null, callback);
		decodeString("\0").intern();

		this.callback = callback;
		this.skipParse = skipParse;
	}

	@Override
	protected final Response<ByteArrayWrapper> parseNetworkResponse(NetworkResponse response) {
		int step = flowCounter + 105;
		flowSeed = step % 128;

		if (callback != null) {
			step = flowSeed + 9;
			flowCounter = step % 128;
			// Headers reach the callback before any other check, so onHeaders fires even for 304
			// responses and when skipParse is set.
			callback.onHeaders(response.headers);
		}

		decodeString("\0").intern();
		Response responseReceived;
		if (callback == null) {
			decodeString("\0").intern();
			responseReceived = Response.success(null, null);
		} else {
			// skipParse false maps to case 0, which parses the body; true falls through to the
			// default branch.
			switch ((skipParse == false ? 0 : 1)) {
				case 0:
					// A not-modified response is reported as a ParseError rather than as a success
					// with a cached body.
					if (response.notModified) {
						decodeString("\0").intern();
						responseReceived = Response.error(new ParseError(response));
						break;
					}

					// Starts as the raw body and is replaced only when the header value equals one
					// of the two compared values; any other value leaves it unchanged.
					byte[] data = response.data;
					if (response.headers.containsKey(decodeString("\0").intern())) {

						String contentEncoding;
						step = flowCounter + 31;
						flowSeed = step % 128;
						// Both branches read the same header and compare it against the same two
						// decoded values, choosing gzip or plain decompression in the same order.
						if (step % 2 == 0) {
							contentEncoding = response.headers.get(decodeString("\0").intern());
							boolean isGzip = contentEncoding.equals(decodeString("\0").intern());
							int length = ((Object[]) null).length;
							if (isGzip) {
								data = CompressionLibrary.decompressGzipToByteArray(data);
							} else if (contentEncoding.equals(decodeString("\0")
									.intern())) {
								data = CompressionLibrary.decompressToByteArray(data);
							}
						} else {
							contentEncoding = response.headers.get(decodeString("\0").intern());
							if (contentEncoding.equals(decodeString("\0").intern())) {
								data = CompressionLibrary.decompressGzipToByteArray(data);
							} else if (contentEncoding.equals(decodeString("\0")
									.intern())) {
								data = CompressionLibrary.decompressToByteArray(data);
							}
						}
					}

					// The cache entry is derived from the response headers, not from the
					// decompressed bytes.
					Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
					responseReceived = Response.success(new ByteArrayWrapper(data), entry);

					break;

				default:
					decodeString("\0").intern();
					responseReceived = Response.success(null, null);
					break;
			}
		}

		return responseReceived;
	}

	@Override
	public final byte[] getBody() {
		int step = flowCounter + 85;
		flowSeed = step % 128;

		// The body comes from the superclass unchanged.
		byte[] returnValue = super.getBody();
		step = flowSeed + 3;
		flowCounter = step % 128;
		if (step % 2 != 0) {
			((ByteArrayRequest) null).superHashCode();
		}
		return returnValue;
	}
	
	// Decodes an obfuscated string constant; the first char is the per-string key.
	private static String decodeString(String encoded) {
		// The first input char is the key. Each later char at position i becomes chars[i] ^ i*key
		// ^ decodeKey, cast to char; for i = 2 that is chars[2] ^ 2*key ^ decodeKey. A null input
		// throws NullPointerException at chars[0], and an empty input throws
		// ArrayIndexOutOfBoundsException there.
		char[] chars;
		int index = 1;
		if (encoded != null) {
			int step = flowSeed + 37;
			flowCounter = step % 128;
			if (step % 2 != 0) {
				chars = encoded.toCharArray();
				int trap = 16 / 0;
			} else {
				chars = encoded.toCharArray();
			}
			
			step = flowSeed + 21;
			flowCounter = step % 128;
			if (step % 2 != 0) {
				int length = ((Object[]) null).length;
			}
		} else {
			chars = null;
		}
		
		char key = chars[0];
		// One char shorter than the input, because position 0 holds the key.
		char[] decoded = new char[chars.length - 1];
		for (; index < chars.length;) {
			decoded[index - 1] = (char) (chars[index] ^ index * key ^ decodeKey);
			index++;
			int step = flowSeed + 57;
			flowCounter = step % 128;
			if (step % 2 != 0) {
				int trap = 47 / 0;
			}
		}
		return new String(decoded);
	}

	private int superHashCode() {
		// Exposes the superclass hashCode.
		return super.hashCode();
	}
}
