/*
 * Lets a value report its own size for cache accounting.
 */
package com.selrotor.core.util;

/**
 * A value that tells its own size, as counted by {@link SecuredCache}.
 */
public interface ISizable {
    int sizeOf();
}
