/*
 * Abstracts file storage so callers save byte ranges and read them back without touching
 * java.io.File; FileWrapper is the file-system implementation.
 */
package com.selrotor.core.io;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A file that bytes are saved to and read from.
 */
public interface IFile {
    String filePath();

    void save(byte[] data, int offset, int length) throws IOException;

    boolean exists();

    /**
     * @return the file's bytes, or null if they can't be read
     */
    byte[] readBytes() throws FileNotFoundException;

    void deleteFile() throws IOException;

    long lastModified();
}
