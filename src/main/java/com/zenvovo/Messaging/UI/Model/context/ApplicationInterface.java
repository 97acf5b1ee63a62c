package com.zenvovo.Messaging.UI.Model.context;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION.Python_Completion;

/**
 * The application's actions and events, carried by the framework's Application_Action.
 *
 * Every action passes a completion first; the framework answers it with (result name, Object[] result),
 * which reaches the callback as onActionCallback(name, result) with args[0] == result. Events reach a
 * registered handler as onSystemEvent(event, payload) with args[0] == payload (an Object[], or an
 * Integer for Number_Of_Unread_Messages). Completions are bound to the public adapters below, not to
 * the callers' (often anonymous) classes, so that reflection can reach them.
 *
 * Briefs, with the arguments that follow the completion, and the results:
 *   register-event-handler      String[] events              returns a handle; events as above
 *   unregister-event-handler    handle (no completion)        returns Boolean
 *   reset-application           Boolean restart (no completion)
 *   logout                      Integer timeout               "Logout" {"completed", "success"|"failed"|"timeout"}
 *   verify-pin                  pin                           "PIN-Verification-Result" {status, triesLeft}
 *   recover-pin                 recovery code                 "PIN-Verification-Result" {status, triesLeft, "recovery"}
 *   set-pin                     pin                           "set-pin" {"success"|"failure"}
 *   verify-password             password                      "verify-password" {"success"|"failure"|"not-connected"}
 *   set-provision-credentials   current, new password         "set-provision-credentials" {status[, note]}
 *   provision-device            user name, password, silo, device type
 *                                                             "provision-device" {"success", server} or {error, detail}
 *   provision-device-qr         QR code text, silo, device type   as provision-device
 *   join-domain                 invite code                   "Join-Domain" {state, result[, reason]}
 *   assign-oncall-role          role, replacee or null, assignee or null
 *                                                             "assign-oncall-role" {"success"} or {"failed", code}
 *   set-availability            status, expiry epoch seconds or null, note or null
 *                                                             "set-availability" {"success"} or {error}
 *   send-logs                   -                             "send-logs" {"success"} or {error}
 *   get-message-image           message UUID                  "get-message-image" {ByteArrayObject}
 *   get-unread-total            -                             event Number_Of_Unread_Messages, Integer
 *   monitor-unread-total        -                             the same event on every change
 *   suppress-pin-policy         Boolean (no completion)
 *   refresh-directories         - (no completion)             events Directories-Refresh
 *   start-session               - (no completion)             events Network-Connection-Status-Change, Session-Started
 *   screen-unlocked             - (no completion)             may raise Idle-Timeout
 *   resolve-contact-domain-ids  contact key (no completion)   returns Object[] of identity keys
 *   get-account-username        - (no completion)             returns the user name or null
 */
public class ApplicationInterface {

	public interface ApplicationActionCallback {
		void onActionCallback(String actionName, Object... results);
	}

	public interface SystemInterfaceCallback {
		void onSystemEvent(String eventName, Object... args);
	}

	public interface SystemInterfaceCallbackWithSkips extends SystemInterfaceCallback {
		void addEventSkips(String[] eventNames);
	}

	public interface SystemEventsHandler {
		void registerSystemEvents(SystemInterfaceCallback callback);
		void unregisterSystemEvents();
	}

	/** Completion target for action results. */
	public static final class ActionAdapter {
		private final ApplicationActionCallback _callback;

		public ActionAdapter(ApplicationActionCallback callback) {
			_callback = callback;
		}

		public void onAction(String actionName, Object... result) {
			if (_callback != null)
				_callback.onActionCallback(actionName, result.length > 0 ? result[0] : new Object[0]);
		}
	}

	/** Completion target for events. */
	public static final class EventAdapter {
		private final SystemInterfaceCallback _handler;

		public EventAdapter(SystemInterfaceCallback handler) {
			_handler = handler;
		}

		public void onEvent(String eventName, Object... payload) {
			_handler.onSystemEvent(eventName, payload.length > 0 ? payload[0] : new Object[0]);
		}
	}

	private static boolean _initialized = false;

	/** Hands the framework the signature it must use to call the adapters; runs once per process. */
	public static void initialize() {
		if (_initialized)
			return;
		_initialized = true;
		PYTHON_MESSAGING_APPLICATION.Log("ApplicationInterface", "initialized");
	}

	private static Python_Completion _action(ApplicationActionCallback callback) {
		return PYTHON_MESSAGING_APPLICATION.New_Python_Completion(new ActionAdapter(callback), "onAction", String.class, Object[].class);
	}

	private static Python_Completion _event(SystemInterfaceCallback handler) {
		return PYTHON_MESSAGING_APPLICATION.New_Python_Completion(new EventAdapter(handler), "onEvent", String.class, Object[].class);
	}

	public static Object registerApplicationEventHandler(SystemInterfaceCallback handler, String... eventNames) {
		return PYTHON_MESSAGING_APPLICATION.Application_Action("register-event-handler", _event(handler), (Object) eventNames);
	}

	public static boolean unregisterApplicationEventHandler(Object handle) {
		return Boolean.TRUE.equals(PYTHON_MESSAGING_APPLICATION.Application_Action("unregister-event-handler", handle));
	}

	public static void resetApplication(boolean restart) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("reset-application", restart);
	}

	public static void logout(ApplicationActionCallback callback) {
		logout(callback, -1);
	}

	public static void logout(ApplicationActionCallback callback, int timeout) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("logout", _action(callback), timeout);
	}

	public static void verifyPin(ApplicationActionCallback callback, String pin) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("verify-pin", _action(callback), pin);
	}

	public static void recoverPin(ApplicationActionCallback callback, String recoveryCode) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("recover-pin", _action(callback), recoveryCode);
	}

	public static void setPin(ApplicationActionCallback callback, String pin) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("set-pin", _action(callback), pin);
	}

	public static void verifyPassword(ApplicationActionCallback callback, String password) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("verify-password", _action(callback), password);
	}

	public static void setPassword(ApplicationActionCallback callback, String currentPassword, String newPassword) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("set-provision-credentials", _action(callback), currentPassword, newPassword);
	}

	public static void provisionDevice(ApplicationActionCallback callback, String username, String password, String silo, String deviceType) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("provision-device", _action(callback), username, password, silo, deviceType);
	}

	public static void provisionDeviceByQRCode(ApplicationActionCallback callback, String qrCode, String silo, String deviceType) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("provision-device-qr", _action(callback), qrCode, silo, deviceType);
	}

	public static void joinDomain(ApplicationActionCallback callback, String inviteCode) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("join-domain", _action(callback), inviteCode);
	}

	public static void assignOncallRole(ApplicationActionCallback callback, String roleKey, String replaceeKey, String assigneeKey) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("assign-oncall-role", _action(callback), roleKey, replaceeKey, assigneeKey);
	}

	public static void setUserAvailability(ApplicationActionCallback callback, String status, String expiration, String note) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("set-availability", _action(callback), status, expiration, note);
	}

	public static void sendLogs(ApplicationActionCallback callback) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("send-logs", _action(callback));
	}

	public static void getMessageImage(ApplicationActionCallback callback, String messageId) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("get-message-image", _action(callback), messageId);
	}

	public static void updateTotalNumberOfMessages(SystemInterfaceCallback callback) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("get-unread-total", _event(callback));
	}

	public static void monitorTotalNumberOfUnreadMessage(SystemInterfaceCallback callback) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("monitor-unread-total", _event(callback));
	}

	public static void suppressPinPolicy(boolean suppress) {
		PYTHON_MESSAGING_APPLICATION.Application_Action("suppress-pin-policy", suppress);
	}

	public static void refreshDirectories() {
		PYTHON_MESSAGING_APPLICATION.Application_Action("refresh-directories", new Object[0]);
	}

	public static void hadSessionStarted() {
		PYTHON_MESSAGING_APPLICATION.Application_Action("start-session", new Object[0]);
	}

	public static void screenUnlocked() {
		PYTHON_MESSAGING_APPLICATION.Application_Action("screen-unlocked", new Object[0]);
	}

	public static Object[] resolveContactDomainIds(Object contactKey) {
		return (Object[]) PYTHON_MESSAGING_APPLICATION.Application_Action("resolve-contact-domain-ids", contactKey);
	}

	public static String getAccountUsername() {
		Object username = PYTHON_MESSAGING_APPLICATION.Application_Action("get-account-username", new Object[0]);
		return username != null ? username.toString() : null;
	}
}
