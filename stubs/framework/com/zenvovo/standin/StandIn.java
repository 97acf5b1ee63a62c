package com.zenvovo.standin;

import com.zenvovo.Messaging.UI.Model.object.StructuredMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a test can do with the stand-in for the native framework (libcortext) and its messaging
 * server, which can't be had: the server's side of things (other seeded users writing, reading,
 * changing availability; the server raising the alerts the app handles) and a reset between tests.
 * Users are named by their seeded login (stubs/data/standin-seed.json). Everything the app is told
 * arrives on the main looper, after the call.
 */
public final class StandIn {

	private StandIn() {
	}

	/** Forgets everything in memory: the server goes back to its seed, the framework to a process not yet started. */
	public static void reset() {
		Framework.reset();
		Server.reset();
	}

	/** The seeded user from writes to the signed-in user; returns the message's UUID. */
	public static String sendMessage(String from, String text) {
		return sendMessage(from, text, null);
	}

	/** The same, with a priority ("urgent" or null). */
	public static String sendMessage(String from, String text, String priority) {
		return Framework.get().receive(from, text, priority, null, null);
	}

	/** The same, with a photo: JPEG bytes and the thumbnail the sender's app made of them. */
	public static String sendPhoto(String from, String text, byte[] photo, byte[] thumbnail) {
		return Framework.get().attachPhoto(Framework.get().receive(from, text, null, null, null), photo, thumbnail);
	}

	/**
	 * The same, as a structured message: formClass is cortext-acknowledge, cortext-binary-choice or
	 * cortext-multiple-choice, the choices its options.
	 */
	public static String sendMessage(String from, String text, String priority, String formClass, String... choices) {
		StringBuilder form = new StringBuilder("<form class=\"").append(xml(formClass)).append("\">");
		if (choices.length > 0) {
			form.append(StructuredMessage.STRUCTURED_MESSAGE_MULTI_CHOICE.equals(formClass)
				? "<select name=\"response\" multiple=\"multiple\">" : "<select name=\"response\">");
			for (String choice : choices)
				form.append("<option value=\"").append(xml(choice)).append("\">").append(xml(choice)).append("</option>");
			form.append("</select>");
		}
		return Framework.get().receive(from, text, priority, formClass, form.append("</form>").toString());
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The seeded user reader reads a message sent to them (a read receipt); false if not theirs or already read. */
	public static boolean readMessage(String reader, String uuid) {
		return Framework.get().read(reader, uuid);
	}

	/** The messages a seeded user has, oldest first, with the attributes the app reads, as that user sees them. */
	public static List<Map<String, Object>> messagesFor(String login) {
		return Framework.get().messagesFor(login);
	}

	/** A seeded user as another seeded user (viewer) sees them: the contact's attributes (Availability, Photo_Native_Image...). */
	public static Map<String, Object> contact(String viewer, String login) {
		return Framework.get().contactAs(viewer, login);
	}

	/** A seeded user changes availability: "available", "busy", "dnd" or "offline", with an optional note. */
	public static void setAvailability(String login, String status, String note) {
		Framework.get().setAvailability(login, status, note);
	}

	/** The user's PIN policy changes to another seeded policy (PIN-Policy-Changed if signed in). */
	public static void setPinPolicy(String login, String policy) {
		Framework.get().setPinPolicy(login, policy);
	}

	/** The user's account is disabled (Authentication-Failed if signed in; sign-in refused from now on). */
	public static void disableUser(String login) {
		Framework.get().disableUser(login);
	}

	/**
	 * The organization of a domain changes the most recipients a message may have: the server
	 * refuses a message to more (undelivered, "too-many-addresses"); the app learns the new limit
	 * at its next sign-in.
	 */
	public static void setRecipientLimit(String domain, int max) {
		Framework.get().setRecipientLimit(domain, max);
	}

	/** Mobile access of the user is switched (Device-Class-Not-Enabled if signed in and switched off). */
	public static void setMobileAccess(String login, boolean enabled) {
		Framework.get().setMobileAccess(login, enabled);
	}

	/** The user signs in somewhere else (Stream-Error-Conflict if signed in here). */
	public static void signInElsewhere(String login) {
		Framework.get().signInElsewhere(login);
	}

	/** The server requires this app version or later (Incompatible-Version, with the URL, for an older app). */
	public static void setRequiredVersion(String minimum, String url) {
		Framework.get().setRequiredVersion(minimum, url);
	}

	/** The server goes down or comes back (connection state events). */
	public static void setServerReachable(boolean reachable) {
		Framework.get().setServerReachable(reachable);
	}

	/** The user has been idle this long (Idle-Timeout once past the PIN policy's idle time, with a PIN set). */
	public static void idle(long millis) {
		Framework.get().idle(millis);
	}

	/**
	 * An administrator changes the assignees of an on-call role on the server: the seeded user
	 * replacee (or none) is replaced by assignee (or none). Returns the server's error code, or null.
	 */
	public static String assignOncallRole(String role, String replacee, String assignee) {
		return Framework.get().assignOncall(role, replacee, assignee);
	}

	/** The logs the app has sent (send-logs), in order. */
	public static List<String> receivedLogs() {
		synchronized (Framework.get()) {
			return new ArrayList<String>(Server.get().receivedLogs);
		}
	}
}
