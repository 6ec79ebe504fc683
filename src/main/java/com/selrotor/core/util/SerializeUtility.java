/*
 * Serializes objects with ObjectOutputStream and reads them back with ObjectInputStream, wrapping
 * every failure in SerializeException.
 */
package com.selrotor.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Implements {@link ISerialize} with Java object serialization.
 *
 * @param <T> the type of the objects, which must be serializable
 */
public class SerializeUtility<T> implements ISerialize<T> {

    @Override
    public byte[] toBytes(T object) throws SerializeException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // A value that is not Serializable throws NotSerializableException, which is an
            // IOException and so becomes a SerializeException.
            out.writeObject(object);
        } catch (IOException e) {
            throw new SerializeException("Cannot serialize " + object, e);
        }
        // Read only after the try has closed the object stream, which flushes its buffer; read
        // earlier, the array could be incomplete.
        return bytes.toByteArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T fromBytes(byte[] bytes) throws SerializeException {
        if (bytes == null || bytes.length == 0) {
            throw new SerializeException("No bytes to deserialize", null);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // The cast is unchecked, so a stored object of another type fails later at the caller
            // with ClassCastException.
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new SerializeException("Cannot deserialize the bytes", e);
        }
    }
}
