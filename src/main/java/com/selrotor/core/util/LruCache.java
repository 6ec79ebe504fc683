/*
 * Adapts android.util.LruCache to ICache, routing its size calculation back through an overridable
 * method so subclasses can weigh entries.
 */
package com.selrotor.core.util;

/**
 * Implements {@link ICache} by handing the work on to {@link android.util.LruCache}:
 * when the sum of the entries' {@link #sizeOf} passes the maximum size, the least
 * recently used entries are evicted.
 */
public class LruCache<K, V> implements ICache<K, V> {
    private final android.util.LruCache<K, V> cache;

    public LruCache(int maxSize) {
        // The platform LruCache rejects a maximum size of zero or less, and null keys or values,
        // with an exception.
        cache = new android.util.LruCache<K, V>(maxSize) {
            @Override
            protected int sizeOf(K key, V value) {
                return LruCache.this.sizeOf(key, value);
            }
        };
    }

    /**
     * Returns the size of an entry; 1 unless overridden, so that the size counts entries.
     */
    protected int sizeOf(K key, V value) {
        // With this default, a maxSize of 3 holds three entries, and a fourth put evicts the least
        // recently used one.
        return 1;
    }

    @Override
    public V get(K key) {
        return cache.get(key);
    }

    @Override
    public void put(K key, V value) {
        cache.put(key, value);
    }

    @Override
    public V remove(K key) {
        return cache.remove(key);
    }

    @Override
    public int size() {
        return cache.size();
    }

    @Override
    public void clearAll() {
        cache.evictAll();
    }
}
