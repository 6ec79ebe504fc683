/*
 * Inflates gzip or zlib-deflate byte arrays fully into memory, and turns I/O failures, including
 * corrupt input, into UncheckedIOException.
 */
package com.selrotor.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Decompresses gzip and deflate bodies with java.util.zip.
 */
public final class CompressionLibrary {

    private CompressionLibrary() {
    }

    public static byte[] decompressGzipToByteArray(byte[] data) {
        try {
            // GZIPInputStream reads the header in its constructor, so a bad header throws here
            // rather than in readAll.
            return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static byte[] decompressToByteArray(byte[] data) {
        return readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
    }

    private static byte[] readAll(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The try-with-resources closes the decompressing stream even when a read fails.
        try (InputStream stream = in) {
            // Reads up to 4096 bytes at a time until read returns -1, so a 10000-byte output takes
            // at least three reads.
            for (int read; (read = stream.read(buffer)) != -1;) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
