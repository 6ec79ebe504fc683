package com.selrotor.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.ICallback;
import com.selrotor.core.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public abstract class EventBroadcastReceiver extends BroadcastReceiver {

	private Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {
				if (msg.obj != null) {
					EventMessage em = (EventMessage) msg.obj;
					handleEvent(em.context, em.intent);
					return true;
				}
			} catch (Throwable e) {
				CaughtExceptionManager.handleException(e);
			}
			return false;
		}
	};

	private HandlerThread handlerThread;
	private Handler handler;

	private Map<GenericEventType, Map<String, WeakReference<ICallback<Intent>>>> callbacks = new ConcurrentHashMap<GenericEventType, Map<String, WeakReference<ICallback<Intent>>>>();

	private boolean returnCallbackOnDefaultThread = false;

	private Intent currentIntent;

	public EventBroadcastReceiver() {
		super();
		Random random = new Random();
		String handlerName = decodeString(0, 3, (char) 0x0000).intern() + Math.abs(random.nextInt()) % 100;
		handlerThread = new HandlerThread(handlerName);
		handlerThread.start();
		// Made here, not when the looper is prepared, so that no event is dropped before then.
		handler = new Handler(handlerThread.getLooper(), messageCallback);
	}

	/**
	 * <p>
	 * Registers the current BroadcastReceiver with the given context.
	 * </p>
	 * 
	 * @param ctx
	 *            the current context
	 */
	public abstract void registerReceiver(Context ctx);

	/**
	 * <p>
	 * Unregisters the current BroadcastReceiver with the given context.
	 * </p>
	 * 
	 * @param ctx
	 *            the current context
	 */
	public abstract void unregisterReceiver(Context ctx);

	/**
	 * <p>
	 * Gets the current intent being processed by the BroadcastReceiver
	 * 
	 * @return the current intent being processed by the BroadcastReceiver
	 */
	final Intent getCurrentIntent() {
		return currentIntent;
	}

	/**
	 * <p>
	 * Abstract method that should be implemented by subclasses. This is the
	 * method executed after receiving the notification by the BroadcastReceiver.
	 * </p>
	 * 
	 * @param ctx
	 *            the current context
	 * @param intent
	 *            the Intent that was dispatched, triggering this method
	 */
	abstract void handleEvent(Context ctx, Intent intent);

	/**
	 * <p>
	 * Sets if the callback should execute on default thread or not.
	 * </p>
	 * 
	 * @param returnOnDefaultThread
	 *            true if the callback should execute on default thread
	 */
	public void setReturnCallbackOnDefaultThread(boolean returnOnDefaultThread) {
		returnCallbackOnDefaultThread = returnOnDefaultThread;
	}

	/**
	 * <p>
	 * Returns true if there is at least one callback added for the given type.
	 * If the type is null, returns true if there was at least one callback
	 * added.
	 * </p>
	 * 
	 * @param type
	 *            the type of the callback
	 * @return true if there is at least one callback added for the given type
	 *         and false otherwise
	 */
	public boolean hasCallbacks(GenericEventType type) {
		decodeString(3, 14, (char) 0x0000).intern();
		switch (type == null ? 1 : 0) {
			case 1:
				for (Map<String, WeakReference<ICallback<Intent>>> typeCallbacks : callbacks.values()) {
					switch (!typeCallbacks.isEmpty() ? 1 : 0) {
						case 1:
							return true;
					}
				}
				break;
			default:
				Map<String, WeakReference<ICallback<Intent>>> typeCallbacks = callbacks.get(type);
				switch (typeCallbacks != null && !typeCallbacks.isEmpty() ? 5 : 3) {
					case 5:
						return true;
				}
		}
		return false;
	}

	/**
	 * <p>
	 * Returns true if there is at least one callback registered for the given
	 * parameters.
	 * </p>
	 * 
	 * @param type
	 *            the type of the callback
	 * @param key
	 *            the key used on when registering the callback.
	 * @return true if there is at least one callback registered for the given
	 *         parameters.
	 */
	public boolean isRegistered(GenericEventType type, String key) {
		decodeString(17, 14, (char) 0x0000).intern();
		Map<String, WeakReference<ICallback<Intent>>> map = callbacks.get(type);
		switch (map != null && map.containsKey(key) ? 73 : 34) {
			case 73:
				switch (map.get(key).get() != null ? 1 : 0) {
					case 1:
						return true;
				}
		}
		return false;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (intent != null ? 97 : 26) {
			case 97:
				switch (context != null ? 'h' : 23) {
					case 104:
						decodeString(31, 16, '\u33d6').intern();
						currentIntent = intent;
						switch (returnCallbackOnDefaultThread ? 81 : 89) {
							case 89:
								if (handler != null) {
									Message msgObj = Message.obtain();
									EventMessage eventMsg = new EventMessage(context, intent);
									msgObj.obj = eventMsg;
									handler.sendMessage(msgObj);
								}
								break;
							default:
								handleEvent(context, intent);
						}
						break;
				}
		}
	}

	/**
	 * <p>
	 * Dispatches an Intent with the given type.
	 * </p>
	 * 
	 * @param type
	 *            the given type to be dispatched
	 * @param intent
	 *            the Intent that will be sent across all registered callbacks
	 */
	final void dispatchEvent(GenericEventType type, Intent intent) {
		switch (intent == null ? 54 : 47) {
			case 47:
				decodeString(47, 35, (char) 0x0000).intern();
				Object[] params = { type.toString(), intent.getAction() };
				try {
					Map<String, WeakReference<ICallback<Intent>>> map = callbacks.get(type);
					switch (map != null ? 0 : 97) {
						case 0:
							Iterator<WeakReference<ICallback<Intent>>> itr = map.values().iterator();
							while (itr.hasNext()) {
								WeakReference<ICallback<Intent>> reference = itr.next();
								decodeString(135, 43, (char) 0x0000).intern();
								switch (reference.get() != null ? 12 : 14) {
									case 12:
										decodeString(178, 38, (char) 0x0000).intern();
										reference.get().onFinished(intent);
								}
							}
							break;
						default:
							decodeString(82, 53, (char) 0xa11f).intern();
					}
				} catch (Exception e) {
					decodeString(216, 35, (char) 0xc392).intern();
					CaughtExceptionManager.handleException(e);
				}
		}
	}

	/**
	 * <p>
	 * Register a callback to wait for notification from the BroadcastReceiver.
	 * </p>
	 * 
	 * @param type
	 *            the type of the callback (see {@link GenericEventType}).
	 * @param callbackName
	 *            the name that will be associated with this callback
	 * @param callback
	 *            the callback to wait for a notification from the receiver
	 * @return true if the callback has been successfully registered
	 */
	public final boolean registerCallback(GenericEventType type, String callbackName, ICallback<Intent> callback) {
		decodeString(251, 18, (char) 0x0000).intern();
		switch (isSupportedType(type) ? '4' : 'X') {
			case '4':
				Map<String, WeakReference<ICallback<Intent>>> currentCallbacks = callbacks.get(type);
				if (currentCallbacks == null) {
					currentCallbacks = new ConcurrentHashMap<String, WeakReference<ICallback<Intent>>>();
					callbacks.put(type, currentCallbacks);
				}
				recordCallback(type, callback);
				currentCallbacks.put(callbackName, new WeakReference<ICallback<Intent>>(callback));
				return true;
		}
		return false;
	}

	/**
	 * <p>
	 * Unregisters a callback associated with the given name.
	 * </p>
	 * 
	 * @param type
	 *            the type of the callback (see {@link GenericEventType}).
	 * @param callbackName
	 *            the given name that was associated with this callback during
	 *            the registration process
	 * @return true if the callback has been successfully unregistered
	 */
	public final boolean unregisterCallback(GenericEventType type, String callbackName) {
		decodeString(269, 20, '\u6d64').intern();
		switch (isSupportedType(type) ? 31 : 52) {
			case 31:
				Map<String, WeakReference<ICallback<Intent>>> currentCallbacks = callbacks.get(type);
				switch (currentCallbacks == null ? 0 : 1) {
					case 1:
						switch (currentCallbacks.containsKey(callbackName) ? 0 : 1) {
							case 0:
								currentCallbacks.remove(callbackName);
								return true;
						}
				}
		}
		return false;
	}

	/**
	 * <p>
	 * Returns true if callbacks may be registered for the given type.
	 * </p>
	 * 
	 * @param type
	 *            the type of the callback
	 */
	abstract boolean isSupportedType(GenericEventType type);

	/**
	 * <p>
	 * Called when a callback is registered for the given type.
	 * </p>
	 * 
	 * @param type
	 *            the type of the callback
	 * @param callback
	 *            the callback being registered
	 */
	abstract void recordCallback(GenericEventType type, ICallback<Intent> callback);

	/**
	 * <p>
	 * Decodes a string from the encoded character table.
	 * </p>
	 */
	private static String decodeString(int offset, int length, char key) {
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			chars[index] = (char) (encodedChars[offset + index] ^ index * xorKey ^ key);
		}
		return new String(chars);
	}

	/**
	 * <p>
	 * XOR key used by decodeString
	 * </p>
	 */
	private static long xorKey = -8063662631994999927L;

	/**
	 * <p>
	 * Encoded character table used by decodeString
	 * </p>
	 */
	private static char[] encodedChars = new char[289];

	static {
		new Logger();
	}

	/**
	 * <p>
	 * Holds the context and intent handed to the handler thread.
	 * </p>
	 */
	final class EventMessage {
		private Context context;
		private Intent intent;

		EventMessage(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}
	}

}
