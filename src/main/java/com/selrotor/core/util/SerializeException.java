/*
 * Checked exception for serialization failures, carrying a message and an optional cause.
 */
package com.selrotor.core.util;

/**
 * Thrown when an object can't be turned into bytes or back.
 */
public class SerializeException extends Exception {
    public SerializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
