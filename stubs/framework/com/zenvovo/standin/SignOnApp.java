package com.zenvovo.standin;

import android.content.ComponentName;

import com.zenvovo.onesignmobile.IMDAUtil;
import com.zenvovo.onesignmobile.aidl.ICallFromOSMService;
import com.zenvovo.onesignmobile.aidl.IOSMService;
import com.zenvovo.standin.Server.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the service of the companion sign-on app (package com.zenvovo.imda, service
 * IMDAService), a separate app that can't be had. It answers the IOSMService calls of the AIDL in
 * src/main/aidl: the version check, the client callback registrations, and the initial-login
 * request, whose answer carries the credentials of the user signed on to it (at first the seeded
 * sign_on.user, with that user's password). It calls its clients back, on a binder thread of its
 * own, when its user signs out or the device locks.
 *
 * A test binds it with Robolectric's bind-service hook:
 * shadowOf(application).setComponentNameAndServiceForBindService(SignOnApp.COMPONENT, new SignOnApp()).
 */
public final class SignOnApp extends IOSMService.Stub {

	public static final ComponentName COMPONENT = new ComponentName(IMDAUtil.IMDAPkgName, IMDAUtil.IMDAServiceName);
	private static final String INTERFACE_VERSION = "1";

	private final Map<String, ICallFromOSMService> _clients = new LinkedHashMap<String, ICallFromOSMService>();
	private String _user, _password;

	public SignOnApp() {
		User u = Server.get().users.get(Server.get().signOnUser);
		if (u != null)
			signOn(u.login, u.password);
	}

	/** Another user signs on to the sign-on app (the user name may carry options, as in "chen;s=stage noauto"). */
	public synchronized void signOn(String userName, String password) {
		_user = userName;
		_password = password;
	}

	/** The user signs out of the sign-on app: its clients hear Event_userLogout with the user name. */
	public void userLogout() {
		String user;
		synchronized (this) {
			user = _user;
			_user = null;
			_password = null;
		}
		notifyClients(IMDAUtil.Event_userLogout, user);
	}

	/** The device locks: its clients hear Event_deviceLocked. */
	public void deviceLocked() {
		notifyClients(IMDAUtil.Event_deviceLocked, "");
	}

	private void notifyClients(final int event, final String arguments) {
		final List<ICallFromOSMService> clients;
		synchronized (this) {
			clients = new ArrayList<ICallFromOSMService>(_clients.values());
		}
		Thread binder = new Thread("sign-on binder") {
			@Override
			public void run() {
				for (ICallFromOSMService client : clients)
					try {
						client.notificationFromOSM(event, arguments);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
			}
		};
		binder.start();
		try {
			binder.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public boolean checkCompatibility(String packageName, String clientInterfaceVersion) {
		return INTERFACE_VERSION.equals(clientInterfaceVersion);
	}

	@Override
	public synchronized int registerCallFromOSM(String packageName, ICallFromOSMService callback) {
		if (packageName == null || callback == null)
			return IMDAUtil.Failure;
		_clients.put(packageName, callback);
		return IMDAUtil.Success;
	}

	@Override
	public synchronized int unregisterCallFromOSM(String packageName, ICallFromOSMService callback) {
		return _clients.remove(packageName) != null ? IMDAUtil.Success : IMDAUtil.Failure;
	}

	/**
	 * Initial login: {"result": Success, "credential_values": {field: value}} for the fields asked
	 * for (USR user name, PWD password) while a user is signed on, Failure with no values when none
	 * is. Other workflows, or a request that is not JSON, fail.
	 */
	@Override
	public synchronized String request(String packageName, int requestID, int workflow, String param) {
		JSONObject response = new JSONObject();
		JSONObject values = new JSONObject();
		try {
			boolean answered = false;
			if (workflow == IMDAUtil.Workflow_initialLogin && _user != null) {
				JSONArray fields = new JSONObject(param).getJSONArray("credential_fields");
				for (int i = 0; i < fields.length(); i++) {
					if ("USR".equals(fields.getString(i)))
						values.put("USR", _user);
					else if ("PWD".equals(fields.getString(i)))
						values.put("PWD", _password);
				}
				answered = true;
			}
			return response.put("result", answered ? IMDAUtil.Success : IMDAUtil.Failure).put("credential_values", values).toString();
		} catch (JSONException e) {
			return "{\"result\":" + IMDAUtil.Failure + ",\"credential_values\":{}}";
		}
	}
}
