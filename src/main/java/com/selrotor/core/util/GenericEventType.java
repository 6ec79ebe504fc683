/*
 * Maps each supported event type to the broadcast action it listens for, with a reverse lookup
 * from action to type. A type's action is fixed when the constant is created and never changes.
 */
package com.selrotor.core.util;

import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * The system broadcasts that an {@link EventBroadcastReceiver} hands to its callbacks,
 * each holding its action.
 */
public enum GenericEventType {
    CONNECTIVITY_CHANGE(ConnectivityManager.CONNECTIVITY_ACTION),
    SCREEN_ON(Intent.ACTION_SCREEN_ON),
    SCREEN_OFF(Intent.ACTION_SCREEN_OFF);

    private final String action;

    GenericEventType(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * @return the type that stands for the given action, or null if none does
     */
    public static GenericEventType fromAction(String action) {
        for (GenericEventType type : values()) {
            // Linear scan comparing with equals on the stored action, so a null or unknown action
            // falls through to null instead of throwing.
            if (type.action.equals(action)) {
                return type;
            }
        }
        return null;
    }
}
