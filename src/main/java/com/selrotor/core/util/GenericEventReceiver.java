/*
 * Receives system broadcasts for a fixed set of event types and passes each one to dispatchEvent
 * keyed by its type. registerReceiver must run before broadcasts can arrive, and
 * unregisterReceiver stops them again.
 */
package com.selrotor.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrotor.core.async.ICallback;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * An {@link EventBroadcastReceiver} for the broadcasts of the {@link GenericEventType}s
 * that it is constructed with.
 */
public class GenericEventReceiver extends EventBroadcastReceiver {
    private final Set<GenericEventType> supportedTypes = EnumSet.noneOf(GenericEventType.class);

    public GenericEventReceiver(GenericEventType... types) {
        // EnumSet drops duplicate types.
        supportedTypes.addAll(Arrays.asList(types));
    }

    @Override
    public void registerReceiver(Context ctx) {
        IntentFilter filter = new IntentFilter();
        // An empty type set gives a filter with no actions, so nothing is received.
        for (GenericEventType type : supportedTypes) {
            filter.addAction(type.getAction());
        }
        ctx.registerReceiver(this, filter);
    }

    @Override
    public void unregisterReceiver(Context ctx) {
        // Android throws IllegalArgumentException if this receiver is not currently registered.
        ctx.unregisterReceiver(this);
    }

    @Override
    void handleEvent(Context ctx, Intent intent) {
        // An action that matches no type gives a null type.
        dispatchEvent(GenericEventType.fromAction(intent.getAction()), intent);
    }

    @Override
    boolean isSupportedType(GenericEventType type) {
        return supportedTypes.contains(type);
    }

    /**
     * Hands the intent being processed to the new callback when it is of the callback's type.
     */
    @Override
    void recordCallback(GenericEventType type, ICallback<Intent> callback) {
        Intent intent = getCurrentIntent();
        // With no current intent, or one of another type, the callback simply waits for the next
        // broadcast.
        if (intent != null && type == GenericEventType.fromAction(intent.getAction())) {
            callback.onFinished(intent);
        }
    }
}
