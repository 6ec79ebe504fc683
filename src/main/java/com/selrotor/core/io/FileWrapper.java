/*
 * Adapts a java.io.File to IFile, so saving, reading, deleting and timestamps go straight to the
 * file system. A missing file on read surfaces as FileNotFoundException, while any other read
 * failure is logged and turned into null.
 */
package com.selrotor.core.io;

import com.selrotor.core.Exceptions.CaughtExceptionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Implements {@link IFile} over a {@link File}.
 */
public class FileWrapper implements IFile {
    private final File file;

    public FileWrapper(File file) {
        this.file = file;
    }

    @Override
    public String filePath() {
        return file.getPath();
    }

    @Override
    public void save(byte[] data, int offset, int length) throws IOException {
        // FileOutputStream opens without append, so each save replaces the whole file; a missing
        // parent directory makes it throw FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data, offset, length);
        }
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public byte[] readBytes() throws FileNotFoundException {
        // Checked first so a missing file throws with its path as the message, which callers can
        // tell apart from the null of a failed read.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            CaughtExceptionManager.handleException(e);
            return null;
        }
    }

    @Override
    public void deleteFile() throws IOException {
        // File.delete also returns false when the file does not exist, so deleting a missing file
        // throws.
        if (!file.delete()) {
            throw new IOException("Cannot delete " + file.getPath());
        }
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }
}
