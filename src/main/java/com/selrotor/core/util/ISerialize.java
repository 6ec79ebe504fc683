/*
 * Two-way conversion between objects and byte arrays, with failures reported as
 * SerializeException.
 */
package com.selrotor.core.util;

/**
 * Turns objects into bytes and back.
 *
 * @param <T> the type of the objects
 */
public interface ISerialize<T> {
    byte[] toBytes(T object) throws SerializeException;

    T fromBytes(byte[] bytes) throws SerializeException;
}
