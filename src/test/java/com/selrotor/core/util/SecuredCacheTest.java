/*
 * Tests, under Robolectric, that SecuredCache stores, returns and removes items by string key,
 * rejects null keys, and evicts least-recently-used entries once their summed sizes pass its
 * limit. They also test that SecureUtility gives different ciphertext for the same input on each
 * call, yet decrypts it only under the same secret. Item gives the size and equality the cache
 * assertions rely on.
 */
package com.selrotor.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.selrotor.core.security.SecureUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SecuredCacheTest {

    /**
     * Size is the text length, so capacity arithmetic is easy to trace. Equality is by text, so a
     * value read back compares equal to a fresh Item with the same text.
     */
    static final class Item implements ISizable, Serializable {
        final String text;

        Item(String text) {
            this.text = text;
        }

        @Override
        public int sizeOf() {
            return text.length();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Item && ((Item) other).text.equals(text);
        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }
    }

    @Test
    public void storesRemovesAndRejectsNullKeys() {
        SecuredCache<Item> cache = new SecuredCache<>(100, "secret");

        cache.put("k", new Item("value"));
        assertEquals(new Item("value"), cache.get("k"));
        assertNull(cache.get("absent"));
        assertEquals(new Item("value"), cache.remove("k"));
        assertNull(cache.get("k"));

        // Putting a null value leaves nothing stored: the lookup returns null and the total size
        // stays 0.
        cache.put("n", null);
        assertNull(cache.get("n"));
        assertEquals(0, cache.size());
        assertThrows(NullPointerException.class, () -> cache.put(null, new Item("x")));
        assertThrows(NullPointerException.class, () -> cache.remove(null));
    }

    @Test
    public void evictsTheLeastRecentlyUsedBySize() {
        SecuredCache<Item> cache = new SecuredCache<>(10, "secret");
        cache.put("a", new Item("aaaa"));
        cache.put("b", new Item("bbbb"));
        assertEquals(8, cache.size());

        // Reading "a" makes it the most recent entry. Adding "c" (4) to the 8 held would pass the
        // limit of 10, so "b" is evicted and the size stays 8.
        cache.get("a");
        cache.put("c", new Item("cccc"));
        assertNull(cache.get("b"));
        assertEquals(new Item("aaaa"), cache.get("a"));
        assertEquals(8, cache.size());

        cache.clearAll();
        assertEquals(0, cache.size());
        assertNull(cache.get("a"));
    }

    @Test
    public void encryptsWithARandomIvUnderTheSecret() {
        byte[] data = "plain".getBytes(StandardCharsets.UTF_8);
        SecureUtility secure = new SecureUtility("secret");

        byte[] first = secure.encrypt(data);
        byte[] second = secure.encrypt(data);
        // Encrypting the same bytes twice gives different output, which the test name ties to a
        // random IV.
        assertFalse(Arrays.equals(first, second));
        assertArrayEquals(data, secure.decrypt(first));
        assertArrayEquals(data, secure.decrypt(second));
        // Decrypting under another secret gives null rather than throwing.
        assertNull(new SecureUtility("other").decrypt(first));
    }
}
