/*
 * Robolectric tests of GenericEventReceiver. Broadcasts sent through the application must reach
 * only the callbacks registered for their type, on a separate thread by default or on the caller's
 * thread when asked. The tests also cover which registrations are accepted, replay of the current
 * broadcast to a late callback, and what stops after unregistering.
 */
package com.selrotor.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selrotor.core.async.ICallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GenericEventReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // The receiver holds its callbacks weakly: the fields keep them alive.
    private final BlockingQueue<String> onThreads = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> offThreads = new LinkedBlockingQueue<>();
    /**
     * Each callback records the name of the thread it ran on, so the tests can tell where delivery
     * happened.
     */
    private final ICallback<Intent> onCallback = intent -> onThreads.add(Thread.currentThread().getName());
    private final ICallback<Intent> offCallback = intent -> offThreads.add(Thread.currentThread().getName());
    private final BlockingQueue<Intent> received = new LinkedBlockingQueue<>();
    private final ICallback<Intent> callback = received::add;

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Robolectric queues broadcast delivery on the main looper, so idling it makes the
        // receiver handle the broadcast before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void broadcastsReachTheCallbacksOfTheirType() throws Exception {
        GenericEventReceiver receiver = new GenericEventReceiver(GenericEventType.SCREEN_ON, GenericEventType.SCREEN_OFF);
        receiver.registerReceiver(app);
        assertTrue(receiver.registerCallback(GenericEventType.SCREEN_ON, "on", onCallback));
        assertTrue(receiver.registerCallback(GenericEventType.SCREEN_OFF, "off", offCallback));
        String here = Thread.currentThread().getName();

        broadcast(Intent.ACTION_SCREEN_ON);
        // By default delivery runs on another thread, so the test waits up to five seconds for it.
        String handlerThread = onThreads.poll(5, TimeUnit.SECONDS);
        assertNotNull(handlerThread);
        assertNotEquals(here, handlerThread);
        // The SCREEN_OFF callback must not see a SCREEN_ON broadcast.
        assertTrue(offThreads.isEmpty());

        receiver.setReturnCallbackOnDefaultThread(true);
        broadcast(Intent.ACTION_SCREEN_OFF);
        // With default-thread delivery the callback has already run when broadcast returns, so a
        // plain poll is enough.
        assertEquals(here, offThreads.poll());

        assertTrue(receiver.unregisterCallback(GenericEventType.SCREEN_ON, "on"));
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNull(onThreads.poll());

        receiver.unregisterReceiver(app);
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Once the receiver itself is unregistered, even the still-registered "off" callback gets
        // nothing.
        assertNull(offThreads.poll());
    }

    @Test
    public void registrationRules() {
        GenericEventReceiver receiver = new GenericEventReceiver(GenericEventType.SCREEN_ON);
        // Default-thread delivery keeps every callback on the test thread, so the plain polls
        // below see results at once.
        receiver.setReturnCallbackOnDefaultThread(true);

        // A null type asks whether any type has callbacks.
        assertFalse(receiver.hasCallbacks(null));
        // CONNECTIVITY_CHANGE was not given to the constructor, so registration is refused and
        // adds no callback.
        assertFalse(receiver.registerCallback(GenericEventType.CONNECTIVITY_CHANGE, "net", callback));
        assertFalse(receiver.hasCallbacks(GenericEventType.CONNECTIVITY_CHANGE));

        assertTrue(receiver.registerCallback(GenericEventType.SCREEN_ON, "a", callback));
        assertTrue(receiver.hasCallbacks(null));
        assertTrue(receiver.hasCallbacks(GenericEventType.SCREEN_ON));
        assertTrue(receiver.isRegistered(GenericEventType.SCREEN_ON, "a"));
        // Registration is tracked per name, so "b" is unknown until it is registered and
        // unregistering it fails.
        assertFalse(receiver.isRegistered(GenericEventType.SCREEN_ON, "b"));
        assertFalse(receiver.unregisterCallback(GenericEventType.SCREEN_ON, "b"));
        // Registering alone delivers nothing while no broadcast has been received.
        assertTrue(received.isEmpty());

        // A callback registered after a broadcast of its type is handed that broadcast at once.
        receiver.registerReceiver(app);
        broadcast(Intent.ACTION_SCREEN_ON);
        Intent first = received.poll();
        assertEquals(Intent.ACTION_SCREEN_ON, first.getAction());
        assertTrue(receiver.registerCallback(GenericEventType.SCREEN_ON, "b", callback));
        // The replayed intent is the very object the first callback got, not a copy.
        assertSame(first, received.poll());

        assertTrue(receiver.unregisterCallback(GenericEventType.SCREEN_ON, "a"));
        assertFalse(receiver.isRegistered(GenericEventType.SCREEN_ON, "a"));
        receiver.unregisterReceiver(app);
    }
}
