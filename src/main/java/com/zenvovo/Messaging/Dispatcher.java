package com.zenvovo.Messaging;

import android.os.Handler;

/**
 * Handler that runs its work on a dedicated Dispatcher_Thread.
 */
class Dispatcher extends Handler implements Runnable {
	/**
	 * Implemented in native code.
	 */
	public native void run();

	public Dispatcher_Thread Dispatcher_Thread = null;

	/**
	 * Creates and starts the thread on the first call only. Later calls do nothing.
	 */
	public void Start() {
		if (Dispatcher_Thread == null) {
			Dispatcher_Thread = new Dispatcher_Thread(this);
			Dispatcher_Thread.start();
		}
	}
	
}
