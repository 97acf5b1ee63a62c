package com.zenvovo.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native Dispatcher.run of the framework (libcortext), which can't be had. The
 * native framework runs its queued work here; the Framework stand-in posts all its work to the main
 * looper instead, so a posted Dispatcher finds nothing to run.
 */
@Implements(className = "com.zenvovo.Messaging.Dispatcher")
public class ShadowDispatcher {

	@Implementation
	protected void run() {
		// nothing is queued for the Dispatcher: see the class comment
	}
}
