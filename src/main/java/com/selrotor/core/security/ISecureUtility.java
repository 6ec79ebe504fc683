/*
 * Interface for symmetric encryption of byte arrays and their decryption back to the originals.
 */
package com.selrotor.core.security;

/**
 * Encrypts and decrypts byte arrays.
 */
public interface ISecureUtility {
    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
