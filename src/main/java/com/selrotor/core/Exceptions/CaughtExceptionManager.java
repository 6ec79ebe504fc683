/*
 * Sends exceptions that are caught and not rethrown to the Android log at error level, using the
 * exception's string form as the message and keeping its stack trace.
 */
package com.selrotor.core.Exceptions;

import android.util.Log;

/**
 * Logs the exceptions that the library catches and does not rethrow.
 */
public final class CaughtExceptionManager {
    private static final String TAG = "CaughtExceptionManager";

    private CaughtExceptionManager() {
    }

    /**
     * Logs a caught exception with its stack trace.
     *
     * @param t the exception that was caught
     */
    public static void handleException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
