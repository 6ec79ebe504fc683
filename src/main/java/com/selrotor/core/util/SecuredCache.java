package com.selrotor.core.util;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.security.ISecureUtility;
import com.selrotor.core.security.SecureUtility;

/**
 * A secure cache utility built upon {@link LruCache}.
 * <p>
 * This utility handles the full lifecycle of secure data storage:
 *
 * Object Serialization: Converts value objects to byte arrays using {@link ISerialize}
 *
 * Encryption/Decryption: Encrypts data before storage and decrypts it upon retrieval.
 *
 * Size Calculation: Determines the size of an entry from the decrypted value's {@link ISizable#sizeOf()}.
 * </p>
 *
 * @param <V> The type of object stored, must implement {@link ISizable}.
 */
public class SecuredCache<V extends ISizable> implements ICache {

    private ICache<String, ByteArrayWrapper> cache;
    private final ISecureUtility secureUtility;
    private final ISerialize<V> serializer;

    /**
     * Constructs a new SecuredCache instance by initializing the underlying LruCache.
     *
     * @param capacity The max storage capacity of the underlying LruCache.
     * Note: The size of an entry is the {@link ISizable#sizeOf()} of its decrypted value.
     * @param secret The secret used by the {@link SecureUtility}.
     */
    public SecuredCache(final int capacity, final String secret) {
        cache = new LruCache<String, ByteArrayWrapper>(capacity) {
            @Override
            protected final int sizeOf(String key, ByteArrayWrapper bytes) {
                return computeSize(bytes);
            }

            private int computeSize(ByteArrayWrapper bytes) {
                int size;
                ISizable data = null;
                try {
                    byte[] encrypted = bytes.getBytes();
                    byte[] decryptedData = secureUtility.decrypt(encrypted);
                    data = serializer.fromBytes(decryptedData);
                } catch (SerializeException se) {
                    CaughtExceptionManager.handleException(se);
                }
                if (data != null) {
                    size = data.sizeOf();
                } else {
                    size = 0;
                }
                return size;
            }
        };

        this.secureUtility = new SecureUtility(secret);
        this.serializer = new SerializeUtility<V>();
    }

    /**
     * Retrieves a value from the cache if present.
     * <p>
     * Result is decrypted.
     * </p>
     *
     * @param key The key of the data to be fetched
     *
     * @return value associated with the key or null if not present or not readable.
     */
    public V get(String key) {
        V value = null;
        if (key != null) {
            ByteArrayWrapper encryptedData = cache.get(key);

            if (encryptedData != null) {
                try {
                    byte[] decryptedData = secureUtility.decrypt(encryptedData.getBytes());
                    value = serializer.fromBytes(decryptedData);
                } catch (SerializeException se) {
                    CaughtExceptionManager.handleException(se);
                }
            }
        }

        return value;
    }

    /**
     * Maps the specified key to the specified value in this cache
     * <p>
     * Value is encrypted before storage. A null value is ignored.
     * </p>
     *
     * @param key   Key with which specified value is to be associated
     * @param value Value to be associated with specified key
     * @throws NullPointerException if the key is null
     */
    public void put(String key, V value) {
        if (key != null) {
            if (value != null) {
                byte[] serializedData = null;
                try {
                    serializedData = serializer.toBytes(value);
                } catch (SerializeException se) {
                    CaughtExceptionManager.handleException(se);
                }

                if (serializedData != null) {
                    byte[] encryptedData = secureUtility.encrypt(serializedData);

                    ByteArrayWrapper wrapper = new ByteArrayWrapper(encryptedData);
                    cache.put(key, wrapper);
                }
            }
        } else {
            throw new NullPointerException(decodeString(0, 28, '\0').intern());
        }
    }

    /**
     * Removes the mapping for a key from this cache if it is present
     * <p>
     * Removed value is decrypted and returned.
     * </p>
     *
     * @param key key whose mapping is to be removed from the cache
     *
     * @return the previous value associated with the key or null if not removed.
     * @throws NullPointerException if the key is null
     */
    public V remove(String key) {
        if (key != null) {
            ByteArrayWrapper encryptedData = cache.remove(key);
            if (encryptedData == null) {
                return null;
            }
            V value = null;
            try {
                byte[] decryptedData = secureUtility.decrypt(encryptedData.getBytes());
                value = serializer.fromBytes(decryptedData);
            } catch (SerializeException se) {
                CaughtExceptionManager.handleException(se);
            }

            return value;
        } else {
            throw new NullPointerException(decodeString(0, 28, '\0').intern());
        }
    }

    /**
     * Returns the size of the underlying cache
     *
     * @return size of the underlying cache
     */
    @Override
    public int size() {
        return cache.size();
    }

    /**
     * Clears all entries from the cache
     */
    @Override
    public void clearAll() {
        cache.clearAll();
    }

    /**
     * Retrieves a value from the cache if present.
     *
     * @param key The key of the data to be fetched
     *
     * @return value associated with the key or null if not present.
     */
    @Override
    public Object get(final Object key) {
        return get((String) key);
    }

    /**
     * Maps the specified key to the specified value in this cache
     *
     * @param key   Key with which specified value is to be associated
     * @param value Value to be associated with specified key
     */
    @Override
    public void put(final Object key, final Object value) throws NullPointerException {
        put((String) key, (V) value);
    }

    /**
     * Removes the mapping for a key from this cache if it is present
     *
     * @param key key whose mapping is to be removed from the cache
     *
     * @return the previous value associated with the key
     */
    @Override
    public Object remove(final Object key) throws NullPointerException {
        return remove((String) key);
    }

    private static long decodeKey = 1200540421047731663L;

    private static char[] encodedChars = new char[28];

    /**
     * Decodes a string from the encoded char table.
     */
    private static String decodeString(int offset, int length, char key) {
        char[] decodedChars = new char[length];
        for (int index = 0; index < length; index++) {
            decodedChars[index] = (char) ((encodedChars[offset + index] ^ (index * decodeKey)) ^ key);
        }
        return new String(decodedChars);
    }
}
