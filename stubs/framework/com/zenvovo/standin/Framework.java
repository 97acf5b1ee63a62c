/*
 * call() dispatches each invoke name while holding this object's lock, and hands contexts to the
 * app as Ctx objects used as handles; each static context name maps to one shared Ctx until the
 * next Start. Data changes go through changed() and touch(), which queue the affected contexts in
 * _pending. schedule() keeps at most one runnable queued; that runnable applies any pending
 * filter, fills the change data and then calls the change handlers outside the lock. Events are
 * matched to registered handlers only when their posted runnable runs, so a handler registered
 * before then still receives them. Device state is saved as JSON under TAG by persist() and read
 * back by load() on Start.
 */
package com.zenvovo.standin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION.Python_Completion;
import com.zenvovo.Messaging.notification.Notifications;
import com.zenvovo.standin.Server.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the native messaging framework (libcortext), which can't be had: what the natives of
 * PYTHON_MESSAGING_APPLICATION answer (reached through ShadowPythonMessagingApplication).
 *
 * It keeps the device side: the "Preferences" context and the signed-in account with its PIN, both
 * stored through PYTHON_MESSAGING_APPLICATION's own Get_Preference/Set_Preference callbacks so they
 * survive a restart of the app; and the process side, cleared by "Start": contexts with their
 * change handlers and filters, event handlers, unread monitors. Everything else comes from the
 * Server. Completions, change handlers and events are always posted to the main looper.
 */
final class Framework {

	private static final String TAG = "FrameworkStandIn";
	private static final String MESSAGING = "Messaging_Preferences";
	private static final List<String> STATIC_CONTEXTS = Arrays.asList("Preferences", "All-Contacts",
		"Current-User-Contact", "Oncall-List", "Oncall-Role-Search");
	/** Preferences that describe the signed-in session; sign-out and reset remove them. */
	private static final String[] SESSION_PREFERENCES = { "autologin", "pin-required", "locked", "policy_changed",
		"account_recovery", "server", "LKJH123FDSAhsh334513", "LKJH123FDSAhsh33457", "device-uuid", "pin-strong-required",
		"configuration-send-max-recipients", "configuration-send-max-groups" };
	/** How long the server takes to confirm a change the framework has already made locally. */
	private static final long ROUND_TRIP_MS = 1000;
	private static final List<String> AVAILABILITIES = Arrays.asList("available", "busy", "dnd", "offline");

	private static final class Ctx {
		final String type;
		final Object[] options;
		int refs = 1;
		String key;			// the contact, conversation, message or thread the context is about
		boolean visible;	// Conversation_Is_Visible, as set on this context
		Object[] filter = new Object[0];
		Object[] newFilter;	// set by Set_Context_Filter; its rows show with its change notice, as a search completes
		final Map<String, Python_Completion> handlers = new LinkedHashMap<String, Python_Completion>();
		final Map<String, Object> changeData = new HashMap<String, Object>();
		final Map<String, Object> draft = new HashMap<String, Object>();

		Ctx(String type, Object[] options) {
			this.type = type;
			this.options = options;
		}

		@Override
		public String toString() {
			return "stand-in " + type + " context " + Integer.toHexString(System.identityHashCode(this));
		}
	}

	private static final class Registration {
		final Python_Completion completion;
		final List<Object> events;

		Registration(Python_Completion completion, Object[] events) {
			this.completion = completion;
			this.events = Arrays.asList(events);
		}
	}

	private static Framework _instance;

	static synchronized Framework get() {
		if (_instance == null)
			_instance = new Framework();
		return _instance;
	}

	static synchronized void reset() {
		_instance = null;
	}

	// device side, persisted
	private final Map<String, String> _preferences = new HashMap<String, String>();
	private String _login, _serverName, _pin;
	private int _pinTries;
	// process side
	private String _version, _told;	// _told: the required version the app was told it falls short of
	private boolean _foreground, _reachable = true, _pinSuppressed, _scheduled;
	private int _lastUnread = -1;
	private final List<Ctx> _live = new ArrayList<Ctx>();
	private final Map<String, Ctx> _statics = new HashMap<String, Ctx>();
	private final Map<Object, Registration> _handlers = new LinkedHashMap<Object, Registration>();
	private final List<Python_Completion> _monitors = new ArrayList<Python_Completion>();
	private final Set<Ctx> _pending = new LinkedHashSet<Ctx>();
	private final LinkedList<String> _log = new LinkedList<String>();

	private static Server server() {
		return Server.get();
	}

	private User me() {
		return _login != null ? server().users.get(_login) : null;
	}

	private boolean connected() {
		return _reachable && server().reachable;
	}

	synchronized void startFramework(String version) {
		_version = version;
	}

	// ------------------------------------------------------------------ the invokes

	synchronized Object call(String invoke, Object arg1, Object[] args) {
		if (args == null)
			args = new Object[0];
		Ctx c;
		switch (invoke) {
			case "Start":
				start();
				return null;
			case "Entered_Foreground":
				_foreground = true;
				event("In-Foreground", new Object[] { "Entered-Foreground-Completed" });
				connection();
				return null;
			case "Entering_Background":
				_foreground = false;
				event("In-Background", new Object[] { "Running-In-Background" });
				return null;
			case "LogCat":
				Log.d(String.valueOf(arg1), String.valueOf(args[0]));
				_log.add(arg1 + ": " + args[0]);
				if (_log.size() > 1000)
					_log.removeFirst();
				return null;
			case "Show_Conversation_For_URL_With_Completion":
				showUrl((String) arg1, (Python_Completion) args[0]);
				return null;
			case "Create_Context":
				return create(args);
			case "Reference_Context":
				c = ctx(arg1);
				if (c != null)
					c.refs++;
				return c != null ? c.refs : 0;
			case "Release_Context":
				return release(ctx(arg1));
			case "Add_Context_Change_Handler":
				c = ctx(arg1);
				if (c != null)
					c.handlers.put((String) args[0], (Python_Completion) args[1]);
				return null;
			case "Remove_Context_Change_Handler":
				c = ctx(arg1);
				if (c != null)
					c.handlers.remove(args[0]);
				return null;
			case "Get_Context_Change_Data":
				c = ctx(arg1);
				return c != null ? c.changeData.get(args[1]) : null;
			case "Number_Of_Items_In_Context":
				return rows(ctx(arg1)).size();
			case "Key_For_Item_In_Context_At_Index":
				return row(ctx(arg1), (Integer) args[0]);
			case "Get_Context_Attributes":
				return get(ctx(arg1), args[0], args[1]);
			case "Set_Context_Attributes":
				set(ctx(arg1), args[0], args[1], args[2]);
				return null;
			case "Remove_From_Context":
				remove(ctx(arg1), args[0]);
				return null;
			case "Set_Context_Filter":
				c = ctx(arg1);
				if (c != null) {
					c.newFilter = args.clone();
					_pending.add(c);
					schedule();
				}
				return null;
			case "Application_Action":
				return action((String) arg1, args);
			case "Ack_Message":
				return server().messages.containsKey(String.valueOf(arg1));
			case "Android_Network_Reachability_Changed":
				_reachable = Boolean.TRUE.equals(arg1);
				connection();
				return null;
			case "Android_FCM_Registration_Complete":
				// Pushes come from this stand-in itself (see push), so the token is not needed.
				return null;
			default:
				Log.w(TAG, "unknown invoke " + invoke);
				return null;
		}
	}

	/** A (re)started app: the process side starts empty, the device side is read back. */
	private void start() {
		_live.clear();
		_statics.clear();
		_handlers.clear();
		_monitors.clear();
		_pending.clear();
		_foreground = false;
		_reachable = true;
		_pinSuppressed = false;
		_lastUnread = -1;
		_told = null;
		load();
		post(new Runnable() {
			@Override
			public void run() {
				PYTHON_MESSAGING_APPLICATION.Handle_System_Signal("Framework-Ready");
			}
		});
		if (me() != null) {
			connection();
			event("Directories-Refresh", new Object[] { "completed", "success" });
		}
	}

	// ------------------------------------------------------------------ contexts

	private Ctx ctx(Object handle) {
		if (handle instanceof Ctx)
			return (Ctx) handle;
		if (!STATIC_CONTEXTS.contains(handle))
			return null;
		Ctx c = _statics.get(handle);
		if (c == null) {
			c = new Ctx((String) handle, new Object[] { handle });
			_statics.put((String) handle, c);
			_live.add(c);
		}
		return c;
	}

	private static Object option(Ctx c, int i) {
		return i < c.options.length ? c.options[i] : null;
	}

	private static String str(Object o) {
		return o != null ? o.toString() : null;
	}

	private Object create(Object[] options) {
		Ctx c = new Ctx(String.valueOf(options[0]), options);
		switch (c.type) {
			case "Contact":
			case "Conversation-Contact":
				c.key = resolve(option(c, 1), str(option(c, 3)), me());
				break;
			case "Phone-Contact":
				// created as {number, domain, name} (OnePhoneContact's parameter names differ from its caller's)
				c.key = server().phoneContact(str(option(c, 1)), str(option(c, 2)), str(option(c, 3)));
				break;
			default:
				c.key = str(option(c, 1));
		}
		_live.add(c);
		return c;
	}

	private Boolean release(Ctx c) {
		if (c == null)
			return Boolean.FALSE;
		if (!_statics.containsValue(c) && --c.refs <= 0) {
			_live.remove(c);
			c.handlers.clear();
		}
		return Boolean.TRUE;
	}

	/** The contact key a Contact context is about; an array of participants gives their ad hoc group with me. */
	private String resolve(Object target, String domain, User me) {
		Server s = server();
		if (target instanceof Object[] && ((Object[]) target).length == 1)
			target = ((Object[]) target)[0];
		if (target instanceof Object[]) {
			if (me == null)
				return null;
			String d = "Global".equals(domain) ? null : domain;
			List<String> members = new ArrayList<String>();
			for (Object k : (Object[]) target)
				if (!Server.isMine(k.toString(), me))
					members.add(identityIn(k.toString(), d));
			String groupDomain = d != null ? d : members.isEmpty() ? null : s.domainOf(members.get(0));
			members.add(0, Server.identity(me, groupDomain));
			return s.adHocGroup(members, groupDomain).key;
		}
		return target != null ? identityIn(target.toString(), domain) : null;
	}

	/** A person's identity in a domain ("Global" = unaffiliated); any other key stays as it is. */
	private String identityIn(String key, String domain) {
		Server s = server();
		User u = s.isIdentity(key) ? s.user(key) : null;
		if (u == null || domain == null)
			return key;
		if ("Global".equals(domain))
			return Server.key(u.login, null);
		return u.domains.contains(domain) ? Server.key(u.login, domain) : key;
	}

	private List<String> rows(Ctx c) {
		List<String> rows = new ArrayList<String>();
		User me = me();
		if (c == null)
			return rows;
		if ("Directories".equals(c.type)) {
			rows.add("All");
			if (me != null)
				rows.addAll(me.domains);
			return rows;
		}
		if (me == null)
			return rows;
		Server s = server();
		switch (c.type) {
			case "Inbox":
				return s.inbox(me);
			case "Favorites":
				return search(c, s.favorites(me));
			case "Saved-Groups":
				return search(c, s.savedGroups(me));
			case "Directory-Search":
				return search(c, s.directory(me, c.key != null ? c.key : "All"));
			case "Group-Message-Contacts":
				Server.Group g = s.groups.get(c.key);
				if (g != null)
					for (String m : g.members)
						if (!"Ignore_My_Contact".equals(option(c, 2)) || !Server.isMine(m, me))
							rows.add(m);
				return rows;
			case "Conversation":
				return uuids(s.conversation(me, c.key, false), me);
			case "Thread-Conversation":
				return uuids(s.thread(c.key, me), me);
			case "Message-Detail":
				Server.Message m = s.messages.get(c.key);
				if (s.isVisible(m, me)) {
					Object f = c.filter.length > 0 ? c.filter[0] : null;
					for (String r : Server.recipients(m))
						if (f == null || "read".equals(f) == isRead(m, r))
							rows.add(r);
				}
				return rows;
			case "Oncall-List":
				return s.children(c.filter.length > 0 && c.filter[0] != null ? c.filter[0].toString() : s.oncallAnchor());
			case "Oncall-Role-Search":
				String text = searchText(c);
				if (text.length() > 0)
					for (Server.Node n : s.nodes.values())
						if ("R".equals(n.type) && me.domains.contains(n.domain) && matches(text, n.name))
							rows.add(n.key);
				return rows;
			default:
				return rows;
		}
	}

	private String row(Ctx c, int i) {
		List<String> rows = rows(c);
		return i >= 0 && i < rows.size() ? rows.get(i) : null;
	}

	private List<String> uuids(Server.Conversation conversation, User me) {
		List<String> uuids = new ArrayList<String>();
		if (conversation != null)
			for (Server.Message m : server().visible(conversation, me))
				uuids.add(m.uuid);
		return uuids;
	}

	private boolean isRead(Server.Message m, String recipient) {
		User u = server().user(recipient);
		return u != null && m.readAt.containsKey(u.login);
	}

	private static String searchText(Ctx c) {
		return c.filter.length > 1 && "Search_Text".equals(c.filter[0]) && c.filter[1] != null
			? c.filter[1].toString().trim().toLowerCase(Locale.getDefault()) : "";
	}

	/** Text search as the app does it locally: a word of the name or the role starts with the text. */
	private static boolean matches(String text, Object... fields) {
		for (Object f : fields)
			if (f != null)
				for (String word : f.toString().toLowerCase(Locale.getDefault()).split("[ ,]+"))
					if (word.startsWith(text))
						return true;
		return false;
	}

	private List<String> search(Ctx c, List<String> keys) {
		String text = searchText(c);
		boolean activeOnly = c.filter.length > 2 && "Active-Only".equals(c.filter[2]);
		List<String> found = new ArrayList<String>();
		for (String k : keys) {
			Map<String, Object> a = server().contact(k, me());
			if (activeOnly && !"active".equals(a.get("Status")) && !"Global".equals(a.get("Affiliation")))
				continue;
			if (text.length() == 0 || matches(text, a.get("Name"), a.get("Degree"), a.get("Title"), a.get("Specialty")))
				found.add(k);
		}
		return found;
	}

	private Object get(Ctx c, Object item, Object names) {
		if (c != null && "Contact".equals(names) && ("Message".equals(c.type) || "Thread-Conversation".equals(c.type)))
			return conversationContact(item != null ? item.toString() : c.key);
		Map<String, Object> a = item(c, item);
		if (!(names instanceof Object[]))
			return a != null ? a.get(String.valueOf(names)) : null;
		if (a == null)
			return null;
		Object[] n = (Object[]) names, values = new Object[n.length];
		for (int i = 0; i < n.length; i++)
			values[i] = a.get(String.valueOf(n[i]));
		return values;
	}

	/** A new Contact context for the conversation a message belongs to, or null. */
	private Object conversationContact(String uuid) {
		User me = me();
		Server.Message m = server().messages.get(uuid);
		if (!server().isVisible(m, me))
			return null;
		Ctx c = new Ctx("Contact", new Object[] { "Contact", Server.keyFor(m.conversation, me) });
		c.key = Server.keyFor(m.conversation, me);
		_live.add(c);
		return c;
	}

	/** The attributes of an item: a row index, a key, or null for the context's own item. */
	private Map<String, Object> item(Ctx c, Object item) {
		if (c == null)
			return null;
		if (item instanceof Integer) {
			item = row(c, (Integer) item);
			if (item == null)
				return null;
		}
		User me = me();
		Server s = server();
		if (item == null)
			return own(c, me);
		String key = item.toString();
		switch (c.type) {
			case "Conversation":
			case "Thread-Conversation":
			case "Message":
			case "Message-New":
				Server.Message m = s.messages.get(key);
				return s.isVisible(m, me) ? s.message(m, me) : null;
			case "Directories":
				return directory(key);
			case "Oncall-List":
			case "Oncall-Role-Search":
				return s.node(key);
			case "Preferences":
				return null;
			case "Favorites":
			case "Saved-Groups":
				// a key that is not one of the list's rows is no item of it
				return rows(c).contains(key) ? contact(key, me) : null;
			default:
				return contact(key, me);
		}
	}

	private Map<String, Object> contact(String key, User me) {
		Map<String, Object> a = server().contact(key, me);
		if (a != null && isOpen(key))
			a.put("Conversation_Is_Visible", Boolean.TRUE);
		return a;
	}

	private boolean isOpen(String key) {
		for (Ctx c : _live)
			if (c.visible && key.equals(c.key))
				return true;
		return false;
	}

	private Map<String, Object> own(Ctx c, User me) {
		Server s = server();
		Map<String, Object> a = new HashMap<String, Object>();
		switch (c.type) {
			case "Preferences":
				a.putAll(_preferences);
				return a;
			case "Current-User-Contact":
				return me != null ? self(me) : null;
			case "Contact":
			case "Conversation-Contact":
			case "Phone-Contact":
				if (c.key != null && s.isContact(c.key))
					a = contact(c.key, me);
				if (c.visible)
					a.put("Conversation_Is_Visible", Boolean.TRUE);
				else
					a.remove("Conversation_Is_Visible");
				return a;
			case "Message":
			case "Message-New":
				Server.Message m = c.key != null ? s.messages.get(c.key) : null;
				if (m != null)
					return s.isVisible(m, me) ? s.message(m, me) : a;
				a.putAll(c.draft);
				return a;
			case "Directories":
				a.put("All_Directories_Loaded", me != null);
				int n = me != null ? me.domains.size() : 0;
				a.put("Load_Ratio", n + "/" + n);
				return a;
			case "Message-Detail":
				List<Object> times = new ArrayList<Object>();
				Server.Message sent = s.messages.get(c.key);
				for (String r : rows(c)) {
					Long at = isRead(sent, r) ? sent.readAt.get(s.user(r).login) : null;
					times.add(at != null ? Server.display(at) : "");
				}
				a.put("Read_Receipt_Timestamp_Strings", times.toArray());
				return a;
			default:
				// list sections: the first letter of each row's name
				List<Object> starts = new ArrayList<Object>(), titles = new ArrayList<Object>();
				List<String> rows = rows(c);
				for (int i = 0; i < rows.size(); i++) {
					Map<String, Object> node = c.type.startsWith("Oncall") ? s.node(rows.get(i)) : null;
					String name = node != null ? str(node.get("Display_Name")) : s.nameOf(rows.get(i), me);
					String title = name != null && name.length() > 0 ? name.substring(0, 1).toUpperCase(Locale.getDefault()) : "#";
					if (titles.isEmpty() || !title.equals(titles.get(titles.size() - 1))) {
						starts.add(i);
						titles.add(title);
					}
				}
				a.put("Start_Of_Sections", starts.toArray());
				a.put("Sections", titles.toArray());
				return a;
		}
	}

	/** The signed-in user as Current-User-Contact: the global identity, with the account's own attributes. */
	private Map<String, Object> self(User me) {
		Server s = server();
		String home = me.domains.get(0);
		Map<String, Object> a = s.contact(Server.key(me.login, null), me);
		a.put("Affiliation", home);
		a.put("Organization", s.domains.get(home).name);
		a.put("Organization_Abbreviation", s.domains.get(home).abbreviation);
		a.put("PIN_Policy", _pinSuppressed ? "no-pin" : me.pinPolicy);
		a.put("Username", me.login);
		a.put("Current_User_Domains", me.domains.toArray());
		a.put("Current_User_In_A_Federation", Boolean.FALSE);
		a.put("Current_User_Federation_Home_Domain", home);
		return a;
	}

	private Map<String, Object> directory(String key) {
		Map<String, Object> a = new HashMap<String, Object>();
		Server.Domain d = server().domains.get(key);
		if (!"All".equals(key) && d == null)
			return null;
		a.put("Name", d != null ? d.name : "All Directories");
		a.put("Domain", key);
		a.put("Directory_Type", "Directory");
		if (d != null && d.logo != null)
			a.put("Organization_Logo_Native_Image", PYTHON_MESSAGING_APPLICATION.newByteArrayObject(d.logo));
		return a;
	}

	private void set(Ctx c, Object item, Object names, Object values) {
		if (c == null)
			return;
		boolean changed = false;
		if (names instanceof Object[]) {
			Object[] n = (Object[]) names, v = (Object[]) values;
			for (int i = 0; i < n.length; i++)
				changed |= set(c, item, String.valueOf(n[i]), v[i]);
		} else
			changed = set(c, item, String.valueOf(names), values);
		if (changed && "Preferences".equals(c.type)) {
			persist();
			touch(true);
		} else if (changed)
			changed();
	}

	private boolean set(Ctx c, Object item, String name, Object value) {
		User me = me();
		Server s = server();
		switch (c.type) {
			case "Preferences":
				return preference(name, value);
			case "Current-User-Contact":
				if (me != null && "Photo".equals(name)) {
					me.photo = value != null ? PYTHON_MESSAGING_APPLICATION.getByteArrayObjectBytes(value) : null;
					return true;
				}
				if (me != null && "Phone_Numbers".equals(name)) {
					me.phones = value != null ? (Object[]) value : new Object[0];
					return true;
				}
				return false;	// Photo_Type: photos are kept as sent
			case "Contact":
			case "Conversation-Contact":
				if ("Conversation_Is_Visible".equals(name)) {
					c.visible = Boolean.TRUE.equals(value);
					return c.visible && me != null && s.markRead(s.conversation(me, c.key, false), me);
				}
				Server.Group g = c.key != null ? s.groups.get(c.key) : null;
				if (me == null || c.key == null)
					return false;
				if ("Favorite".equals(name))
					return value != null ? me.favorites.add(c.key) : me.favorites.remove(c.key);
				if ("Saved_Group".equals(name) && g != null)
					return value != null ? g.savedBy.add(me.login) : g.savedBy.remove(me.login);
				if ("Name".equals(name) && g != null && !g.managed) {
					g.names.put(me.login, str(value));
					return true;
				}
				return false;
			case "Message":
			case "Message-New":
				if ("Lifecycle_State_Transition".equals(name) && "composed".equals(value))
					return me != null && send(c, me);
				if ("Form_Response".equals(name))
					return respond(s.messages.get(c.key), me, value);
				c.draft.put(name, value);
				return false;
			case "Conversation":
				if ("Lifecycle_State_Transition".equals(name) && "resend".equals(value) && item != null) {
					Server.Message m = s.messages.get(item.toString());
					if (m == null || !Server.isMine(m.sender, me) || !"undelivered".equals(m.status))
						return false;
					deliver(m, me);
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	private void remove(Ctx c, Object item) {
		User me = me();
		if (c == null || me == null || item == null)
			return;
		Server s = server();
		String key = item.toString();
		boolean changed = false;
		switch (c.type) {
			case "Inbox":
				Server.Conversation conversation = s.conversation(me, key, false);
				if (conversation != null)
					for (Server.Message m : conversation.messages)
						changed |= m.hiddenFor.add(me.login);
				break;
			case "Favorites":
				changed = me.favorites.remove(key);
				break;
			case "Saved-Groups":
				Server.Group g = s.groups.get(key);
				if (g != null) {
					changed = g.savedBy.remove(me.login);
					if (!g.managed)
						g.names.remove(me.login);
				}
				break;
		}
		if (changed)
			changed();
	}

	// ------------------------------------------------------------------ messages

	private static byte[] bytes(Object byteArrayObject) {
		return byteArrayObject != null ? PYTHON_MESSAGING_APPLICATION.getByteArrayObjectBytes(byteArrayObject) : null;
	}

	private static String priorityLabel(String priority) {
		return "urgent".equalsIgnoreCase(priority) ? "Urgent" : "Routine";
	}

	/** "composed": the draft of a Message context goes out to the conversation of options[2]. */
	private boolean send(Ctx c, User me) {
		Server s = server();
		String to = str(option(c, 2));
		String text = str(c.draft.get("Text"));
		String priority = str(c.draft.get("Priority"));
		Server.Conversation conversation = s.conversation(me, to, true);
		if (conversation == null) {
			event("Outgoing-Message-Status-Changed", new Object[] { "", UUID.randomUUID().toString(), "undelivered", "no-address",
				text, priorityLabel(priority) });
			return false;
		}
		String sender = null;
		for (String p : conversation.participants)
			if (Server.isMine(p, me))
				sender = p;
		Server.Message m = s.post(conversation, sender, text, priority);
		m.callbackNumber = str(c.draft.get("Callback_Number"));
		m.callbackType = str(c.draft.get("Callback_Type"));
		m.thumbnail = bytes(c.draft.get("Photo_Thumbnail"));
		m.photo = bytes(c.draft.get("Photo"));
		m.photoType = str(c.draft.get("Photo_Type"));
		event("Outgoing-Message-Assigned-To-Conversation", new Object[] { m.uuid, to, Server.keyFor(conversation, me) });
		deliver(m, me);
		return true;
	}

	/** Sends or resends: delivered to the other participants unless too many or not connected. */
	private void deliver(Server.Message m, User me) {
		String reason = null;
		String limit = server().domains.get(me.domains.get(0)).maxRecipients;
		if (limit != null && limit.matches("\\d+") && Server.recipients(m).size() > Integer.parseInt(limit))
			reason = "too-many-addresses";
		else if (!connected())
			reason = "not-connected";
		m.status = reason == null ? "sent" : "undelivered";
		event("Outgoing-Message-Status-Changed", new Object[] { m.conversation.thread, m.uuid, m.status,
			reason != null ? reason : priorityLabel(m.priority), m.text, priorityLabel(m.priority) });
	}

	private boolean respond(Server.Message m, User me, Object response) {
		if (m == null || m.formClass == null || !server().isVisible(m, me))
			return false;
		if (response instanceof Object[]) {
			List<String> values = new ArrayList<String>();
			for (Object o : (Object[]) response)
				values.add(String.valueOf(o));
			m.formResponse = String.join(", ", values);
		} else
			m.formResponse = String.valueOf(response);
		m.responseTime = System.currentTimeMillis();
		return true;
	}

	/** Another user's message to the signed-in user, as the server hands it over. */
	synchronized String receive(String from, String text, String priority, String formClass, String form) {
		Server s = server();
		User me = me(), sender = s.users.get(from);
		if (me == null)
			throw new IllegalStateException("no user is signed in");
		if (sender == null || sender == me)
			throw new IllegalArgumentException("not another seeded user: " + from);
		String senderKey = Server.facing(sender, me);
		Server.Conversation conversation = s.conversation(me, senderKey, true);
		Server.Message m = s.post(conversation, senderKey, text, priority);
		m.formClass = formClass;
		m.form = form;
		String key = Server.keyFor(conversation, me);
		if (isOpen(key))
			s.markRead(conversation, me);
		int total = s.unreadTotal(me);
		String label = priorityLabel(priority);
		String alert = sender.name + "\n" + text;
		// In the background the push reaches the device before the framework hears of the message, and the
		// framework's local notification comes before its incoming-message event.
		if (!_foreground) {
			push(m, alert, total, label);
			event("New-Message-While-In-Background", new Object[] { m.uuid, key, conversation.thread, alert, total, label });
		}
		event("New-Incoming-Message", new Object[] { m.uuid, key, conversation.thread, text, total, label });
		if (_foreground)
			push(m, alert, total, label);
		changed();
		return m.uuid;
	}

	/** A photo (JPEG, with the thumbnail the sender's app made) on a message just received. */
	synchronized String attachPhoto(String uuid, byte[] photo, byte[] thumbnail) {
		Server.Message m = server().messages.get(uuid);
		m.photo = photo;
		m.thumbnail = thumbnail;
		m.photoType = "image/jpeg";
		return uuid;
	}

	/** The push the server sends with a new message: a RemoteMessage to the app's messaging service. */
	private void push(Server.Message m, String alert, int badge, String label) {
		RemoteMessage.Builder builder = new RemoteMessage.Builder(server().name + "@fcm.googleapis.com")
			.setMessageId(m.uuid)
			.addData("id", m.uuid)
			.addData("thread", m.conversation.thread)
			.addData("alert", alert)
			.addData("badge", String.valueOf(badge));
		String sound = PYTHON_MESSAGING_APPLICATION.Activity != null ? PYTHON_MESSAGING_APPLICATION.Get_Preference(MESSAGING,
			"Urgent".equals(label) ? "messaging.Level_5_Sound" : "messaging.Background_Sound") : null;
		if (sound == null)	// none chosen yet: the default sound of the app's urgent profile or routine channel
			sound = "Urgent".equals(label) ? "fastbeeps_short_loud" : "ascendingbeeps_short_loud";
		builder.addData("sound", sound);
		final RemoteMessage message = builder.build();
		// Created now: creating a service runs the main looper, which would deliver what was posted after the push first.
		final ServiceController<Notifications> service = Robolectric.buildService(Notifications.class).create();
		post(new Runnable() {
			@Override
			public void run() {
				service.get().onMessageReceived(message);
				service.destroy();
			}
		});
	}

	synchronized boolean read(String reader, String uuid) {
		Server s = server();
		User u = s.users.get(reader);
		Server.Message m = s.messages.get(uuid);
		if (u == null || m == null || Server.isMine(m.sender, u) || !s.isVisible(m, u) || m.readAt.containsKey(u.login))
			return false;
		m.readAt.put(u.login, System.currentTimeMillis());
		changed();
		return true;
	}

	synchronized List<Map<String, Object>> messagesFor(String login) {
		Server s = server();
		User u = s.users.get(login);
		List<Server.Message> all = new ArrayList<Server.Message>();
		if (u != null)
			for (Server.Conversation c : s.conversations)
				all.addAll(s.visible(c, u));
		Collections.sort(all, (x, y) -> Long.compare(x.time, y.time));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Server.Message m : all)
			list.add(Collections.unmodifiableMap(s.message(m, u)));
		return list;
	}

	// ------------------------------------------------------------------ server-side changes the app is told about

	synchronized void setAvailability(String login, String status, String note) {
		User u = user(login);
		if (!AVAILABILITIES.contains(status))
			throw new IllegalArgumentException("availability " + status);
		u.availability = status;
		u.note = note;
		u.expires = 0;
		changed();
	}

	synchronized Map<String, Object> contactAs(String viewer, String login) {
		User v = user(viewer), u = user(login);
		return server().contact(Server.facing(u, v), v);
	}

	synchronized void setPinPolicy(String login, String policy) {
		User u = user(login);
		if (!server().pinPolicies.has(policy))
			throw new IllegalArgumentException("no seeded PIN policy " + policy);
		u.pinPolicy = policy;
		if (u == me()) {
			preference("pin-strong-required", String.valueOf(server().pinPolicy(u).optBoolean("strong")));
			persist();
			event("PIN-Policy-Changed", new Object[] { _pinSuppressed ? "no-pin" : policy });
			touch(true);
		}
		changed();
	}

	synchronized String assignOncall(String role, String replacee, String assignee) {
		Server.Node node = server().nodes.get(role);
		String domain = node != null ? node.domain : null;
		String error = server().assign(role, replacee != null ? Server.identity(user(replacee), domain) : null,
			assignee != null ? Server.identity(user(assignee), domain) : null);
		if (error == null)
			changed();
		return error;
	}

	synchronized void disableUser(String login) {
		User u = user(login);
		u.disabled = true;
		if (u == me())
			event("Authentication-Failed", new Object[0]);
		changed();
	}

	synchronized void setRecipientLimit(String domain, int max) {
		Server.Domain d = server().domains.get(domain);
		if (d == null)
			throw new IllegalArgumentException("no seeded domain " + domain);
		d.maxRecipients = String.valueOf(max);
	}

	synchronized void setMobileAccess(String login, boolean enabled) {
		User u = user(login);
		u.mobileAccess = enabled;
		if (u == me() && !enabled)
			event("Device-Class-Not-Enabled", new Object[0]);
	}

	synchronized void signInElsewhere(String login) {
		if (user(login) == me())
			event("Stream-Error-Conflict", new Object[0]);
	}

	synchronized void setRequiredVersion(String minimum, String url) {
		server().requiredVersion = minimum;
		server().upgradeUrl = url;
		if (me() != null && connected())
			versionCheck();
	}

	synchronized void setServerReachable(boolean reachable) {
		server().reachable = reachable;
		connection();
	}

	/** The user has been idle this long: past the PIN policy's idle time (with a PIN set) the app locks. */
	synchronized void idle(long millis) {
		User me = me();
		int minutes = me != null ? server().pinPolicy(me).optInt("idle_minutes", 0) : 0;
		if (_pin != null && !_pinSuppressed && minutes > 0 && millis >= minutes * 60000L)
			event("Idle-Timeout", new Object[0]);
	}

	private User user(String login) {
		User u = server().users.get(login);
		if (u == null)
			throw new IllegalArgumentException("no seeded user " + login);
		return u;
	}

	/** The session state as the server sees it, told to the app as events. */
	private void connection() {
		User me = me();
		if (me == null)
			return;
		String home = me.domains.get(0);
		if (!_reachable)
			event("Network-Connection-Status-Change", new Object[] { "No_Internet_Connection", home });
		else if (!server().reachable)
			event("Network-Connection-Status-Change", new Object[] { "Disconnected", home });
		else if (me.disabled)
			event("Authentication-Failed", new Object[0]);
		else if (!me.mobileAccess)
			event("Device-Class-Not-Enabled", new Object[0]);
		else {
			event("Network-Connection-Status-Change", new Object[] { "Connected", home });
			event("Session-Started", new Object[] { _serverName });
			versionCheck();
		}
	}

	/** The server rejects an old version once a session, not on each return to the foreground. */
	private void versionCheck() {
		Server s = server();
		if (s.requiredVersion != null && _version != null && compareVersions(_version, s.requiredVersion) < 0
				&& !s.requiredVersion.equals(_told)) {
			_told = s.requiredVersion;
			event("Incompatible-Version", new Object[] { "reject", s.requiredVersion, s.upgradeUrl != null ? s.upgradeUrl : "" });
		}
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0, q = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	private void refreshDirectories() {
		if (me() == null)
			return;
		if (!connected()) {
			event("Directories-Refresh", new Object[] { "completed", "error" });
			return;
		}
		event("Directories-Refresh", new Object[] { "started" });
		event("Directories-Refresh", new Object[] { "home-downloaded" });
		event("Directories-Refresh", new Object[] { "completed", "success" });
		changed();
	}

	// ------------------------------------------------------------------ Application_Action

	private Object action(String brief, Object[] a) {
		Python_Completion done = a.length > 0 && a[0] instanceof Python_Completion ? (Python_Completion) a[0] : null;
		User me = me();
		Server s = server();
		switch (brief) {
			case "register-event-handler":
				Object handle = new Object();
				_handlers.put(handle, new Registration(done, a.length > 1 ? (Object[]) a[1] : new Object[0]));
				return handle;
			case "unregister-event-handler":
				return _handlers.remove(a[0]) != null;
			case "reset-application":
				signOut();
				if (Boolean.TRUE.equals(a[0]))
					PYTHON_MESSAGING_APPLICATION.Restart_Application();
				return null;
			case "logout":
				if (me != null && !connected()) {	// the server can't be told: the session stays
					result(done, "Logout", "completed", "failed");
					return null;
				}
				signOut();
				result(done, "Logout", "completed", me != null ? "success" : "failed");
				return null;
			case "verify-pin":
				if (me == null || _pin == null || _pinTries <= 0)
					result(done, "PIN-Verification-Result", "failure", _pinTries);
				else if (_pin.equals(a[1])) {
					_pinTries = s.pinPolicy(me).optInt("max_tries");
					result(done, "PIN-Verification-Result", "success", _pinTries);
				} else
					result(done, "PIN-Verification-Result", "failure", --_pinTries);
				persist();
				return null;
			case "recover-pin":
				if (me != null && me.recoveryCode != null && me.recoveryCode.equalsIgnoreCase(String.valueOf(a[1]).trim())) {
					_pinTries = s.pinPolicy(me).optInt("max_tries");
					persist();
					result(done, "PIN-Verification-Result", "success", _pinTries, "recovery");
				} else
					result(done, "PIN-Verification-Result", "failure", _pinTries, "recovery");
				return null;
			case "set-pin":
				if (me == null || a[1] == null || !a[1].toString().matches("\\d+")) {
					result(done, "set-pin", "failure");
					return null;
				}
				_pin = a[1].toString();
				_pinTries = s.pinPolicy(me).optInt("max_tries");
				preference("pin-required", "true");
				persist();
				touch(true);
				result(done, "set-pin", "success");
				return null;
			case "verify-password":
				if (me == null || !connected())
					result(done, "verify-password", "not-connected");
				else
					result(done, "verify-password", me.password.equals(a[1]) ? "success" : "failure");
				return null;
			case "set-provision-credentials":
				if (me == null || !connected())
					result(done, "set-provision-credentials", "not-connected");
				else if (!me.password.equals(a[1]))
					result(done, "set-provision-credentials", "failed", "invalid-credentials");
				else if (a[2] == null || a[2].toString().length() == 0)
					result(done, "set-provision-credentials", "failed", "invalid-password");
				else {
					me.password = a[2].toString();
					result(done, "set-provision-credentials", "success");
				}
				return null;
			case "provision-device":
				provision(done, str(a[1]), str(a[2]), str(a[3]), str(a[4]));
				return null;
			case "provision-device-qr":
				// the QR code carries {"jid": user[@server], "token": the user's credential, "initiatingDeviceID": ...}
				String jid = null, token = null;
				try {
					JSONObject qr = new JSONObject(String.valueOf(a[1]));
					jid = qr.optString("jid", "").replaceFirst("@.*", "");
					token = qr.optString("token", null);
				} catch (JSONException e) {
					Log.w(TAG, "unreadable QR code", e);
				}
				provision(done, jid, token, str(a[2]), str(a[3]));
				return null;
			case "join-domain":
				join(done, me, str(a[1]));
				return null;
			case "assign-oncall-role":
				String error = me != null ? s.assign(str(a[1]), str(a[2]), str(a[3])) : "error_not_a_child";
				if (error == null) {
					result(done, "assign-oncall-role", "success");
					changed();
				} else
					result(done, "assign-oncall-role", "failed", error);
				return null;
			case "set-availability":
				if (me == null || !connected())
					result(done, "set-availability", "not-connected");
				else if (!AVAILABILITIES.contains(a[1]))
					result(done, "set-availability", "invalid-status");
				else {
					me.availability = a[1].toString();
					me.expires = a[2] != null ? Long.parseLong(a[2].toString()) * 1000L : 0;
					me.note = str(a[3]);
					changed();
					// the framework's own copy changes at once; the server confirms after a round trip
					if (done != null)
						new Handler(Looper.getMainLooper()).postDelayed(() -> complete(done, new Object[] { "set-availability", new Object[] { "success" } }), ROUND_TRIP_MS);
				}
				return null;
			case "send-logs":
				if (connected()) {
					s.receivedLogs.add(String.join("\n", _log));
					result(done, "send-logs", "success");
				} else
					result(done, "send-logs", "failed");
				return null;
			case "get-message-image":
				Server.Message m = s.messages.get(str(a[1]));
				result(done, "get-message-image", s.isVisible(m, me) && m.photo != null
					? new Object[] { PYTHON_MESSAGING_APPLICATION.newByteArrayObject(m.photo) } : new Object[0]);
				return null;
			case "get-unread-total":
				post(done, "Number_Of_Unread_Messages", me != null ? s.unreadTotal(me) : 0);
				return null;
			case "monitor-unread-total":
				_monitors.add(done);
				post(done, "Number_Of_Unread_Messages", me != null ? s.unreadTotal(me) : 0);
				return null;
			case "suppress-pin-policy":
				boolean was = _pinSuppressed;
				_pinSuppressed = Boolean.TRUE.equals(a[0]);
				if (me != null && was != _pinSuppressed && !"no-pin".equals(me.pinPolicy))
					event("PIN-Policy-Changed", new Object[] { _pinSuppressed ? "no-pin" : me.pinPolicy });
				changed();
				return null;
			case "refresh-directories":
				refreshDirectories();
				return null;
			case "start-session":
				connection();
				return null;
			case "screen-unlocked":
				idle(PYTHON_MESSAGING_APPLICATION.Get_Idle_Time());
				return null;
			case "resolve-contact-domain-ids":
				return s.identities(str(a[0]));
			case "get-account-username":
				return me != null ? me.login : null;
			case "android-resolve-group-key":
				return s.alternateKey(str(a[1]), me);
			default:
				Log.w(TAG, "unknown Application_Action " + brief);
				return null;
		}
	}

	private void provision(Python_Completion done, String login, String password, String silo, String device) {
		Server s = server();
		if (!connected()) {
			result(done, "provision-device", "Network-Error");
			return;
		}
		User u = null;
		for (User candidate : s.users.values())
			if (login != null && candidate.login.equalsIgnoreCase(login.trim()))
				u = candidate;
		String error = u == null || u.api || !u.password.equals(password) ? "ERR_CLI_INVALID_CRED"
			: u.disabled ? "ERR_SVR_USER_DISABLED"
			: !u.licensed ? "ERR_CLI_NO_LICENSE"
			: !u.mobileAccess ? "ERR_CLI_DEVICE_NOT_ENABLED"
			: "shared".equals(device) && !s.domains.get(u.domains.get(0)).sharedDevices ? "ERR_CLI_SHARED_NOT_ENABLED"
			: null;
		if (error != null) {
			result(done, "provision-device", "Invite-Code-Error", error);
			return;
		}
		Server.Domain home = s.domains.get(u.domains.get(0));
		_login = u.login;
		_serverName = silo != null && silo.length() > 0 ? silo : s.name;
		_pin = null;
		_pinTries = s.pinPolicy(u).optInt("max_tries");
		preference("LKJH123FDSAhsh334513", "true");
		preference("configuration-send-max-recipients", home.maxRecipients);
		preference("configuration-send-max-groups", home.maxGroups);
		preference("pin-strong-required", String.valueOf(s.pinPolicy(u).optBoolean("strong")));
		preference("device-uuid", UUID.randomUUID().toString());
		messagingPreference("messaging.login-id", u.login);
		persist();
		result(done, "provision-device", "success", _serverName);
		connection();
		event("Directories-Refresh", new Object[] { "completed", "success" });
		touch(true);
		changed();
	}

	private void signOut() {
		_login = null;
		_serverName = null;
		_pin = null;
		_pinTries = 0;
		for (String key : SESSION_PREFERENCES)
			_preferences.remove(key);
		messagingPreference("messaging.login-id", null);
		persist();
		touch(true);
		changed();
	}

	private void join(Python_Completion done, User me, String code) {
		Server s = server();
		if (me == null || !connected()) {
			result(done, "Join-Domain", "waiting-to-connect", "network-unreachable");
			return;
		}
		code = code != null ? code.trim() : "";
		if (!code.matches("[A-Za-z0-9-]+")) {
			result(done, "Join-Domain", "completed", "error", "invalid-format");
			return;
		}
		for (Server.Domain d : s.domains.values())
			for (Map.Entry<String, Boolean> invite : d.invites.entrySet())
				if (invite.getKey().equalsIgnoreCase(code)) {
					if (invite.getValue())
						result(done, "Join-Domain", "completed", "error", "expired-invite");
					else if (me.domains.contains(d.key))
						result(done, "Join-Domain", "completed", "error", "already-member");
					else {
						me.domains.add(d.key);
						result(done, "Join-Domain", "completed", "success");
						event("Directory-Subscription-Added", new Object[] { d.key, d.name });
						refreshDirectories();
					}
					return;
				}
		result(done, "Join-Domain", "completed", "error", "invalid-invite");
	}

	/** The Show_Conversation_For_URL query: key=<contact key> or user=<login>; an empty callback= is an error. */
	private void showUrl(String query, Python_Completion done) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		if (!params.containsKey("user") && !params.containsKey("key"))
			return;	// names no conversation (a sign-in link, say): nothing to show, no answer
		Server s = server();
		User me = me(), other = s.users.get(params.get("user"));
		String key = null;
		if (me != null && params.get("key") != null && s.isContact(params.get("key")) && !Server.isMine(params.get("key"), me))
			key = params.get("key");
		else if (me != null && other != null && other != me)
			key = Server.facing(other, me);
		if ("".equals(params.get("callback")))
			params.put("error", "callback-missing");
		post(done, key, params);
	}

	// ------------------------------------------------------------------ preferences and persistence

	private boolean preference(String name, Object value) {
		String v = value != null ? String.valueOf(value) : null;
		String old = v != null ? _preferences.put(name, v) : _preferences.remove(name);
		if (v == null ? old == null : v.equals(old))
			return false;
		if ("Background_Sound".equals(name) || "Level_5_Sound".equals(name)) {
			// the notification service reads the clip of each sound profile from Messaging_Preferences
			String clip = null;
			try {
				JSONObject sound = v != null ? new JSONObject(v) : null;
				clip = sound == null ? null : sound.optBoolean("soundEnabled", true) ? sound.optString("sound", null) : "silent";
			} catch (JSONException e) {
				Log.w(TAG, "unreadable sound profile " + v);
			}
			messagingPreference("messaging." + name, clip);
		}
		return true;
	}

	private static void messagingPreference(String key, String value) {
		if (PYTHON_MESSAGING_APPLICATION.Activity == null)
			return;
		PYTHON_MESSAGING_APPLICATION.Set_Preference(MESSAGING, key, value);
		PYTHON_MESSAGING_APPLICATION.Commit_Preferences(MESSAGING);
	}

	private void load() {
		_preferences.clear();
		_login = null;
		_serverName = null;
		_pin = null;
		_pinTries = 0;
		if (PYTHON_MESSAGING_APPLICATION.Activity == null)
			return;
		try {
			String stored = PYTHON_MESSAGING_APPLICATION.Get_Preference(TAG, "preferences");
			if (stored != null) {
				JSONObject o = new JSONObject(stored);
				for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
					String k = keys.next();
					_preferences.put(k, o.getString(k));
				}
			}
			stored = PYTHON_MESSAGING_APPLICATION.Get_Preference(TAG, "account");
			if (stored != null) {
				JSONObject o = new JSONObject(stored);
				_login = server().users.containsKey(o.getString("login")) ? o.getString("login") : null;
				_serverName = o.optString("server", null);
				_pin = o.optString("pin", null);
				_pinTries = o.optInt("tries");
			}
		} catch (JSONException e) {
			Log.e(TAG, "stored framework state unreadable", e);
		}
	}

	private void persist() {
		if (PYTHON_MESSAGING_APPLICATION.Activity == null)
			return;
		String account = null;
		if (_login != null)
			try {
				account = new JSONObject().put("login", _login).put("server", _serverName).put("pin", _pin)
					.put("tries", _pinTries).toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		PYTHON_MESSAGING_APPLICATION.Set_Preference(TAG, "preferences", new JSONObject(_preferences).toString());
		PYTHON_MESSAGING_APPLICATION.Set_Preference(TAG, "account", account);
		PYTHON_MESSAGING_APPLICATION.Commit_Preferences(TAG);
	}

	// ------------------------------------------------------------------ delivery on the main looper

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void complete(Python_Completion completion, Object[] args) {
		try {
			completion.Do_Completion(args);
		} catch (IllegalAccessException | InvocationTargetException e) {
			Log.e(TAG, "completion failed", e);
		}
	}

	/** Calls a completion as the framework does: (name, payload), so the handler gets args[0] == payload. */
	private static void post(final Python_Completion completion, final Object name, final Object payload) {
		if (completion != null)
			post(new Runnable() {
				@Override
				public void run() {
					complete(completion, new Object[] { name, payload });
				}
			});
	}

	private static void result(Python_Completion done, String name, Object... values) {
		post(done, name, values);
	}

	/** An event for the handlers registered for it when it is delivered. */
	private void event(final String name, final Object payload) {
		post(new Runnable() {
			@Override
			public void run() {
				List<Python_Completion> targets = new ArrayList<Python_Completion>();
				synchronized (Framework.this) {
					for (Registration r : _handlers.values())
						if (r.events.contains(name))
							targets.add(r.completion);
				}
				for (Python_Completion p : targets)
					complete(p, new Object[] { name, payload });
			}
		});
	}

	/** Data changed: every context but Preferences hears of it, and the unread monitors of a new total. */
	private void changed() {
		touch(false);
		User me = me();
		int total = me != null ? server().unreadTotal(me) : 0;
		if (total != _lastUnread) {
			_lastUnread = total;
			for (Python_Completion monitor : _monitors)
				post(monitor, "Number_Of_Unread_Messages", total);
		}
	}

	private void touch(boolean preferences) {
		for (Ctx c : _live)
			if ("Preferences".equals(c.type) == preferences)
				_pending.add(c);
		schedule();
	}

	private void schedule() {
		if (_scheduled)
			return;
		_scheduled = true;
		post(new Runnable() {
			@Override
			public void run() {
				List<Python_Completion> handlers = new ArrayList<Python_Completion>();
				synchronized (Framework.this) {
					_scheduled = false;
					for (Ctx c : _pending) {
						if (c.newFilter != null)
							c.filter = c.newFilter;
						c.newFilter = null;
						c.changeData.put("Ordering_Changed", Boolean.TRUE);
						c.changeData.put("Search_Complete", new Object[] { "True" });
						handlers.addAll(c.handlers.values());
					}
					_pending.clear();
				}
				for (Python_Completion p : handlers)
					complete(p, null);
			}
		});
	}
}
