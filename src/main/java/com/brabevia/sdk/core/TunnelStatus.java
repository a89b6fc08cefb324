/*
 * Keeps a static list of status listeners and the last reported event; notifyListeners records the
 * event and calls every listener in turn on the caller's thread while holding the class lock.
 */
package com.brabevia.sdk.core;

import java.util.Iterator;
import java.util.Vector;

/**
 * 负责转发状态管理
 */
public class TunnelStatus {
	public static enum EVENT_STATUS {
		EVENT_STARTSERVICE_INPROC,
		EVENT_DOWNLOADCFG_SUCCESS,
		EVENT_CHECK_CRYPTO_DEV_SUCCESS,
		EVENT_CHECK_LOCAL_SERVICE_SUCCESS,
		EVENT_CHECK_LOCAL_PORT_CONFLICT_SUCCESS,
		EVENT_STARTSERVICE_SUCCESS,
		EVENT_SERVICE_ALREADY_START,
		EVENT_STARTSERVICE_FAILURE,
		EVENT_STOPSERVICE_SUCCESS
	}

	private static EVENT_STATUS currentStatus = EVENT_STATUS.EVENT_STOPSERVICE_SUCCESS;

	private static Vector<StatusListener> listeners = new Vector<StatusListener>();

	public static synchronized void addListener(StatusListener listener) {
		// A listener that is already registered is not added again, so it gets one callback per
		// event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static synchronized void removeListener(StatusListener listener) {
		listeners.remove(listener);
	}

	public static synchronized void notifyListeners(EVENT_STATUS statusEvent,
			final String result) {
		currentStatus = statusEvent;
		// Listeners must not add or remove listeners inside onStatus: the same thread can reenter
		// the class lock, and the Vector iterator can then throw ConcurrentModificationException.
		Iterator<StatusListener> iter = listeners.iterator();
		while (iter.hasNext()) {
			StatusListener listener = iter.next();
			listener.onStatus(currentStatus, result);
		}
	}

	public interface StatusListener {
		void onStatus(EVENT_STATUS statusEvent, String info);
	}
	
	

}
