package com.zenvovo.standin;

import android.content.ContextWrapper;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the natives of PYTHON_MESSAGING_APPLICATION, which the native framework (libcortext)
 * implements and which can't be had: they are answered by the Framework stand-in. Registered with
 * shadows= in robolectric.properties, which also makes System.loadLibrary("cortext") a no-op.
 */
@Implements(PYTHON_MESSAGING_APPLICATION.class)
public class ShadowPythonMessagingApplication {

	@Implementation
	protected static Object Call_Python(String Invoke) {
		return Framework.get().call(Invoke, null, null);
	}

	@Implementation
	protected static Object Call_Python(String Invoke, Object Arg1) {
		return Framework.get().call(Invoke, Arg1, null);
	}

	@Implementation
	protected static Object Call_Python(String Invoke, Object Arg1, Object... Args) {
		return Framework.get().call(Invoke, Arg1, Args);
	}

	@Implementation
	protected static void Start_Framework(ContextWrapper Activity, String... StartOptions) {
		Framework.get().startFramework(StartOptions.length > 0 ? StartOptions[0] : null);
	}
}
