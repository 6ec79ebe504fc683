/*
 * Holds a reference to a byte array; the array is neither copied nor protected from later changes.
 */
package com.selrotor.core.util;

/**
 * Holds a byte array, such as a response body or an encrypted cache entry.
 */
public class ByteArrayWrapper {
    private final byte[] bytes;

    public ByteArrayWrapper(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
