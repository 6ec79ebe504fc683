/*
 * Encrypts and decrypts byte arrays under one key derived from a secret string. IV and ciphertext
 * are packed into a single array, so decrypt needs nothing but that array. A
 * GeneralSecurityException during encrypt or decrypt is logged and returned as null.
 */
package com.selrotor.core.security;

import com.selrotor.core.Exceptions.CaughtExceptionManager;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements {@link ISecureUtility} with AES in GCM mode. The key is the SHA-256 digest
 * of the secret; each encryption takes a random IV, stored in front of the encrypted data.
 */
public class SecureUtility implements ISecureUtility {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * A 12-byte IV and a 128-bit tag mean that encrypting 5 bytes yields 12 + 5 + 16 = 33 bytes.
     */
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public SecureUtility(String secret) {
        try {
            // SHA-256 always yields 32 bytes, so the key is AES-256 whatever the secret's length,
            // and the same secret always yields the same key.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(secret.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            // Every Java platform must provide SHA-256, so the checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the IV followed by the encrypted data, or null if it can't be encrypted
     */
    @Override
    public byte[] encrypt(byte[] data) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on each call means encrypting the same data twice gives different output.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(data);
            // copyOf pads the IV with zeros up to the full length, and arraycopy then fills that
            // tail with the ciphertext and tag.
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            CaughtExceptionManager.handleException(e);
            return null;
        }
    }

    /**
     * @return the decrypted data, or null if it doesn't decrypt under this secret
     */
    @Override
    public byte[] decrypt(byte[] data) {
        // Input shorter than 12 bytes cannot even hold an IV.
        if (data == null || data.length < IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            // Data encrypted under another secret, altered data, or input too short to hold the
            // tag all fail authentication here and yield null.
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            CaughtExceptionManager.handleException(e);
            return null;
        }
    }
}
