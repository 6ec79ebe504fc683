/*
 * Persistence contract for one stored object: save replaces it, read returns it or throws, and
 * lastSavedTimestamp reports when it was last written.
 */
package com.selrotor.core.storage;

import com.selrotor.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Saves an object, reads it back and deletes it.
 *
 * @param <T> the type of the object
 */
public interface IPersistence<T> {
    void save(T data) throws NullPointerException, SerializeException, IOException;

    T read() throws FileNotFoundException, SerializeException;

    void delete();

    long lastSavedTimestamp();
}
