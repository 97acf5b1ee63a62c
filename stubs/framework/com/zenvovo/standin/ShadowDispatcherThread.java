package com.zenvovo.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native Dispatcher_Thread.run of the framework (libcortext), which can't be had.
 * The native thread serves the framework's own work queue; the Framework stand-in works on the main
 * looper, so the thread has nothing to wait for and ends at once (instead of failing to link).
 */
@Implements(className = "com.zenvovo.Messaging.Dispatcher_Thread")
public class ShadowDispatcherThread {

	@Implementation
	protected void run() {
		// ends the thread at once: see the class comment
	}
}
