package com.zenvovo.standin;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the messaging server behind the native framework (libcortext), which can't be had.
 *
 * Holds the users, domains, groups and on-call tree seeded from /standin-seed.json (stubs/data), and
 * the conversations and messages between users. Contact keys: a person's identity in a domain is
 * "u/login/domain", the unaffiliated (global) identity "u/login/" (also the person's ID, so every
 * identity of a user starts with it); groups are "mg/id/domain" (managed) and "g/n" (ad hoc); phone
 * contacts "p/number". Attribute maps are computed per viewer, the user looking at them.
 */
final class Server {

	static final class Domain {
		String key, name, abbreviation, maxRecipients, maxGroups;
		byte[] logo;
		boolean sharedDevices;
		final Map<String, Boolean> invites = new HashMap<String, Boolean>();	// code -> expired
	}

	static final class User {
		String login, password, name, degree, title, specialty, pinPolicy, recoveryCode;
		String availability, note;
		long expires;	// ms, 0 = none
		boolean disabled, licensed, mobileAccess, api;
		Object[] phones;
		byte[] photo;
		final List<String> domains = new ArrayList<String>();
		final Set<String> favorites = new LinkedHashSet<String>();
	}

	static final class Group {
		String key, name, domain;	// name: a managed group's; an ad hoc group's are in names
		boolean managed;
		final List<String> members = new ArrayList<String>();
		final Set<String> savedBy = new HashSet<String>();
		final Map<String, String> names = new HashMap<String, String>();	// login -> the name that user gave it, theirs alone

		String name(User viewer) {
			return managed ? name : viewer != null ? names.get(viewer.login) : null;
		}
	}

	static final class Node {
		String key, type, parent, name, domain;
		int minOffspring;
		final List<String> children = new ArrayList<String>();
		final List<String> assignees = new ArrayList<String>();
	}

	static final class Conversation {
		String thread, groupKey;
		final List<String> participants = new ArrayList<String>();
		final List<Message> messages = new ArrayList<Message>();
	}

	static final class Message {
		String uuid, sender, text, priority, callbackNumber, callbackType, photoType, formClass, form, formResponse;
		String status = "sent";
		byte[] thumbnail, photo;
		long time, responseTime;
		Conversation conversation;
		final Map<String, Long> readAt = new HashMap<String, Long>();
		final Set<String> hiddenFor = new HashSet<String>();
	}

	private static Server _instance;

	static synchronized Server get() {
		if (_instance == null)
			_instance = load();
		return _instance;
	}

	static synchronized void reset() {
		_instance = null;
	}

	String name, requiredVersion, upgradeUrl;
	String signOnUser;	// the user signed on to the companion sign-on app, seeded as sign_on.user
	boolean reachable = true;
	JSONObject pinPolicies;
	final Map<String, Domain> domains = new LinkedHashMap<String, Domain>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	final Map<String, String[]> phones = new HashMap<String, String[]>();	// key -> {number, name, domain}
	final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
	final List<Conversation> conversations = new ArrayList<Conversation>();
	final Map<String, Message> messages = new HashMap<String, Message>();
	final List<String> receivedLogs = new ArrayList<String>();
	private int _nextGroup = 1;

	// ------------------------------------------------------------------ seed

	private static Server load() {
		try {
			InputStream in = Server.class.getResourceAsStream("/standin-seed.json");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				bytes.write(buffer, 0, n);
			in.close();
			Server s = new Server();
			s.seed(new JSONObject(bytes.toString("UTF-8")));
			return s;
		} catch (IOException | JSONException | NullPointerException e) {
			throw new IllegalStateException("stand-in seed /standin-seed.json unreadable", e);
		}
	}

	private void seed(JSONObject j) throws JSONException {
		name = j.getString("server");
		signOnUser = j.has("sign_on") ? j.getJSONObject("sign_on").optString("user", null) : null;
		pinPolicies = j.getJSONObject("pin_policies");
		JSONArray a = j.getJSONArray("domains");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Domain d = new Domain();
			d.key = o.getString("key");
			d.name = o.getString("name");
			d.abbreviation = o.getString("abbreviation");
			d.logo = o.has("logo_png") ? Base64.getDecoder().decode(o.getString("logo_png")) : null;
			d.sharedDevices = o.optBoolean("shared_devices", true);
			d.maxRecipients = o.optString("send_max_recipients", null);
			d.maxGroups = o.optString("send_max_groups", null);
			JSONArray codes = o.optJSONArray("invite_codes");
			for (int k = 0; codes != null && k < codes.length(); k++)
				d.invites.put(codes.getJSONObject(k).getString("code"), codes.getJSONObject(k).optBoolean("expired", false));
			domains.put(d.key, d);
		}
		a = j.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.login = o.getString("login");
			u.password = o.getString("password");
			u.name = o.getString("name");
			u.degree = o.optString("degree", null);
			u.title = o.optString("title", null);
			u.specialty = o.optString("specialty", null);
			u.availability = o.optString("availability", "available");
			u.note = o.optString("availability_note", null);
			u.pinPolicy = o.optString("pin_policy", "no-pin");
			u.recoveryCode = o.optString("recovery_code", null);
			u.disabled = o.optBoolean("disabled", false);
			u.licensed = o.optBoolean("licensed", true);
			u.mobileAccess = o.optBoolean("mobile_access", true);
			u.api = o.optBoolean("api", false);
			JSONArray p = o.optJSONArray("phones");
			u.phones = new Object[p == null ? 0 : p.length()];
			for (int k = 0; k < u.phones.length; k++)
				u.phones[k] = new Object[] { p.getJSONArray(k).getString(0), p.getJSONArray(k).getString(1) };
			JSONArray ds = o.getJSONArray("domains");
			for (int k = 0; k < ds.length(); k++)
				u.domains.add(ds.getString(k));
			users.put(u.login, u);
		}
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = users.get(o.getString("login"));
			JSONArray f = o.optJSONArray("favorites");
			for (int k = 0; f != null && k < f.length(); k++)
				u.favorites.add(facing(users.get(f.getString(k)), u));
		}
		a = j.optJSONArray("managed_groups");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Group g = new Group();
			g.domain = o.getString("domain");
			g.key = "mg/" + o.getString("id") + "/" + g.domain;
			g.name = o.getString("name");
			g.managed = true;
			JSONArray m = o.getJSONArray("members");
			for (int k = 0; k < m.length(); k++)
				g.members.add(identity(users.get(m.getString(k)), g.domain));
			groups.put(g.key, g);
		}
		a = j.optJSONArray("saved_groups");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User owner = users.get(o.getString("owner"));
			String domain = o.optString("domain", null);
			List<String> members = new ArrayList<String>();
			members.add(identity(owner, domain));
			JSONArray m = o.getJSONArray("members");
			for (int k = 0; k < m.length(); k++)
				members.add(identity(users.get(m.getString(k)), domain));
			Group g = adHocGroup(members, domain);
			g.names.put(owner.login, o.getString("name"));
			g.savedBy.add(owner.login);
		}
		a = j.optJSONArray("oncall");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Node n = new Node();
			n.key = o.getString("key");
			n.type = o.getString("type");
			n.parent = o.optString("parent", null);
			n.name = o.getString("name");
			n.domain = o.optString("domain", null);
			n.minOffspring = o.optInt("min_offspring", 0);
			JSONArray m = o.optJSONArray("assignees");
			for (int k = 0; m != null && k < m.length(); k++)
				n.assignees.add(identity(users.get(m.getString(k)), n.domain));
			nodes.put(n.key, n);
			if (n.parent != null)
				nodes.get(n.parent).children.add(n.key);
		}
	}

	JSONObject pinPolicy(User u) {
		JSONObject p = pinPolicies.optJSONObject(u.pinPolicy);
		return p != null ? p : pinPolicies.optJSONObject("no-pin");
	}

	// ------------------------------------------------------------------ keys and identities

	static String key(String login, String domain) {
		return "u/" + login + "/" + (domain == null ? "" : domain);
	}

	/** The user a person key belongs to, or null. */
	User user(String key) {
		if (key == null || !key.startsWith("u/"))
			return null;
		int end = key.indexOf('/', 2);
		return end < 0 ? null : users.get(key.substring(2, end));
	}

	/** The domain of a contact key, null for unaffiliated. */
	String domainOf(String key) {
		if (key == null)
			return null;
		if (key.startsWith("u/")) {
			String d = key.substring(key.indexOf('/', 2) + 1);
			return d.length() == 0 ? null : d;
		}
		if (groups.containsKey(key))
			return groups.get(key).domain;
		if (phones.containsKey(key))
			return phones.get(key)[2];
		return null;
	}

	/** The identity of u in domain, or its global identity when u is not in that domain. */
	static String identity(User u, String domain) {
		return key(u.login, domain != null && u.domains.contains(domain) ? domain : null);
	}

	/** The identity of u that faces other: in the first domain both share, else global. */
	static String facing(User other, User u) {
		for (String d : other.domains)
			if (u.domains.contains(d))
				return key(other.login, d);
		return key(other.login, null);
	}

	boolean isIdentity(String key) {
		User u = user(key);
		String d = domainOf(key);
		return u != null && key.equals(key(u.login, d)) && (d == null || u.domains.contains(d));
	}

	boolean isContact(String key) {
		return isIdentity(key) || groups.containsKey(key) || phones.containsKey(key);
	}

	static boolean isMine(String key, User me) {
		return me != null && key != null && key.startsWith(key(me.login, null));
	}

	Object[] identities(String key) {
		User u = isIdentity(key) ? user(key) : null;
		if (u == null)
			return null;
		List<String> ids = new ArrayList<String>();
		ids.add(key(u.login, null));
		for (String d : u.domains)
			ids.add(key(u.login, d));
		return ids.toArray();
	}

	String phoneContact(String number, String domain, String name) {
		String key = "p/" + number;
		phones.put(key, new String[] { number, name != null ? name : number, domain });
		return key;
	}

	Group adHocGroup(List<String> members, String domain) {
		Set<String> wanted = new HashSet<String>(members);
		for (Group g : groups.values())
			if (!g.managed && new HashSet<String>(g.members).equals(wanted))
				return g;
		Group g = new Group();
		g.key = "g/" + _nextGroup++;
		g.domain = domain;
		g.members.addAll(new LinkedHashSet<String>(members));
		groups.put(g.key, g);
		return g;
	}

	/** android-resolve-group-key: the managed group that is the one member of this ad hoc group apart from me. */
	String alternateKey(String key, User me) {
		Group g = groups.get(key);
		if (g == null || g.managed)
			return null;
		Set<String> others = others(g.members, me);
		for (Group m : groups.values())
			if (m.managed && others.equals(Collections.singleton(m.key)))
				return m.key;
		return null;
	}

	private static Set<String> others(List<String> keys, User me) {
		Set<String> set = new HashSet<String>();
		for (String k : keys)
			if (!isMine(k, me))
				set.add(k);
		return set;
	}

	// ------------------------------------------------------------------ contacts

	String nameOf(String key) {
		return nameOf(key, null);
	}

	/** The name the viewer sees: an ad hoc group's is the one the viewer gave it. */
	String nameOf(String key, User viewer) {
		User u = user(key);
		if (u != null)
			return u.name;
		if (groups.containsKey(key))
			return groups.get(key).name(viewer);
		return phones.containsKey(key) ? phones.get(key)[1] : null;
	}

	private void availability(User u) {
		if (u.expires != 0 && u.expires <= System.currentTimeMillis()) {
			u.availability = "available";
			u.note = null;
			u.expires = 0;
		}
	}

	/** All attributes of a contact key as the viewer sees it, or null for an unknown key. */
	Map<String, Object> contact(String key, User viewer) {
		if (!isContact(key))
			return null;
		Map<String, Object> a = new HashMap<String, Object>();
		String domain = domainOf(key);
		Domain d = domain != null ? domains.get(domain) : null;
		a.put("Key", key);
		a.put("Affiliation", domain != null ? domain : "Global");
		if (d != null) {
			a.put("Organization", d.name);
			a.put("Organization_Abbreviation", d.abbreviation);
		}
		a.put("Is_Group", Boolean.FALSE);
		User u = user(key);
		Group g = groups.get(key);
		if (u != null) {
			availability(u);
			a.put("ID", key(u.login, null));
			a.put("Name", u.name);
			a.put("Degree", u.degree);
			a.put("Title", u.title);
			a.put("Specialty", u.specialty);
			a.put("Phone_Numbers", u.phones);
			if (u.photo != null)
				a.put("Photo_Native_Image", PYTHON_MESSAGING_APPLICATION.newByteArrayObject(u.photo));
			a.put("Status", u.disabled ? "disabled" : u.api ? "api" : "active");
			a.put("Contact_Type", u.disabled ? "Disabled" : domain != null ? "Directory" : "Global");
			a.put("Availability", u.availability);
			a.put("Availability_Note", u.note);
			if (u.expires != 0)
				a.put("Availability_Expire_Timestamp", utc(u.expires));
			a.put("PIN_Policy", u.pinPolicy);
			if (viewer != null && viewer.favorites.contains(key))
				a.put("Favorite", "True");
		} else if (g != null) {
			a.put("ID", key);
			a.put("Name", g.name(viewer));
			a.put("Status", "active");
			a.put("Contact_Type", g.managed ? "Directory_Group_Message" : "Group_Message");
			List<Object> noUser = new ArrayList<Object>(), names = new ArrayList<Object>(), types = new ArrayList<Object>();
			for (String m : g.members)
				if (!isMine(m, viewer)) {
					noUser.add(m);
					names.add(nameOf(m));
					Map<String, Object> member = contact(m, null);
					types.add(member != null ? member.get("Contact_Type") : null);
				}
			a.put("Group_Message_Contacts", g.members.toArray());
			a.put("Group_Message_Contacts_No_User", noUser.toArray());
			a.put("Group_Message_Display_Names", names.toArray());
			a.put("Group_Message_Contacts_Types", types.toArray());
			if (viewer != null && g.savedBy.contains(viewer.login))
				a.put("Saved_Group", "True");
		} else {
			String[] p = phones.get(key);
			a.put("ID", key);
			a.put("Name", p[1]);
			a.put("Phone_Numbers", new Object[] { new Object[] { p[0], "mobile" } });
			a.put("Status", "active");
			a.put("Contact_Type", "Phone");
		}
		if (viewer != null) {
			Conversation c = conversation(viewer, key, false);
			List<Message> shown = c != null ? visible(c, viewer) : Collections.<Message>emptyList();
			int unread = 0, urgent = 0, undelivered = 0;
			for (Message m : shown) {
				if (isMine(m.sender, viewer)) {
					if ("undelivered".equals(m.status))
						undelivered++;
				} else if (!m.readAt.containsKey(viewer.login)) {
					unread++;
					if ("urgent".equalsIgnoreCase(m.priority))
						urgent++;
				}
			}
			if (!shown.isEmpty()) {
				Message last = shown.get(shown.size() - 1);
				a.put("Most_Recent_Message_Text", last.text != null ? last.text : "");
				a.put("Most_Recent_Message_Sender_Name", isMine(last.sender, viewer) ? "" : nameOf(last.sender));
				a.put("Most_Recent_Message_Timestamp_String", display(last.time));
				a.put("Most_Recent_Message_Attachments", last.photoType != null ? new Object[] { last.photoType } : new Object[0]);
			}
			a.put("Number_Of_Unread_Messages", unread);
			a.put("Number_Of_Unread_Urgent_Messages", urgent);
			a.put("Number_Of_Unread_Undelivered_Messages", undelivered);
		}
		return a;
	}

	/** The sorted keys of the people and managed groups of the viewer's directories (one, or all for "All"). */
	List<String> directory(User viewer, String dir) {
		List<String> keys = new ArrayList<String>();
		for (String d : viewer.domains) {
			if (!"all".equalsIgnoreCase(dir) && !d.equals(dir))
				continue;
			for (User u : users.values())
				if (u.domains.contains(d))
					keys.add(key(u.login, d));
			for (Group g : groups.values())
				if (g.managed && d.equals(g.domain))
					keys.add(g.key);
		}
		return byName(keys, viewer);
	}

	List<String> favorites(User viewer) {
		List<String> keys = new ArrayList<String>();
		for (String k : viewer.favorites)
			if (isIdentity(k))
				keys.add(k);
		return byName(keys, viewer);
	}

	List<String> savedGroups(User viewer) {
		List<String> keys = new ArrayList<String>();
		for (Group g : groups.values())
			if (g.savedBy.contains(viewer.login))
				keys.add(g.key);
		return byName(keys, viewer);
	}

	List<String> byName(List<String> keys, User viewer) {
		final Map<String, String> names = new HashMap<String, String>();
		for (String k : keys) {
			String n = nameOf(k, viewer);
			names.put(k, n != null ? n.toLowerCase(Locale.US) : "");
		}
		Collections.sort(keys, (x, y) -> names.get(x).compareTo(names.get(y)));
		return keys;
	}

	// ------------------------------------------------------------------ conversations and messages

	private static String mine(Conversation c, User me) {
		for (String p : c.participants)
			if (isMine(p, me))
				return p;
		return null;
	}

	/** The conversation the viewer has with a contact or group key; created when asked and the key is known. */
	Conversation conversation(User me, String key, boolean create) {
		if (me == null || key == null)
			return null;
		Group g = groups.get(key);
		if (g != null) {
			for (Conversation c : conversations)
				if (key.equals(c.groupKey)) {
					if (create && mine(c, me) == null)
						c.participants.add(identity(me, g.domain));
					return mine(c, me) != null ? c : null;
				}
			if (!create)
				return null;
			Conversation c = new Conversation();
			c.groupKey = key;
			c.thread = "t/" + key;
			c.participants.addAll(g.members);
			if (mine(c, me) == null)
				c.participants.add(identity(me, g.domain));
			conversations.add(c);
			return c;
		}
		if (!isContact(key) || isMine(key, me))
			return null;
		String self = identity(me, domainOf(key));
		for (Conversation c : conversations)
			if (c.groupKey == null && c.participants.contains(key) && c.participants.contains(self))
				return c;
		if (!create)
			return null;
		Conversation c = new Conversation();
		c.thread = "t/" + (self.compareTo(key) < 0 ? self + "|" + key : key + "|" + self);
		c.participants.add(self);
		c.participants.add(key);
		conversations.add(c);
		return c;
	}

	Conversation thread(String thread, User me) {
		for (Conversation c : conversations)
			if (c.thread.equals(thread) && mine(c, me) != null)
				return c;
		return null;
	}

	/** The key under which the viewer sees a conversation: the group, or the other participant. */
	static String keyFor(Conversation c, User me) {
		if (c.groupKey != null)
			return c.groupKey;
		for (String p : c.participants)
			if (!isMine(p, me))
				return p;
		return null;
	}

	List<Message> visible(Conversation c, User me) {
		List<Message> shown = new ArrayList<Message>();
		if (mine(c, me) == null)
			return shown;
		for (Message m : c.messages)
			if (!m.hiddenFor.contains(me.login) && ("sent".equals(m.status) || isMine(m.sender, me)))
				shown.add(m);
		return shown;
	}

	boolean isVisible(Message m, User me) {
		return m != null && visible(m.conversation, me).contains(m);
	}

	/** Inbox rows: the viewer's conversations with messages, newest activity first. */
	List<String> inbox(final User me) {
		List<Conversation> list = new ArrayList<Conversation>();
		for (Conversation c : conversations)
			if (!visible(c, me).isEmpty())
				list.add(c);
		Collections.sort(list, (x, y) -> Long.compare(last(y, me), last(x, me)));
		List<String> keys = new ArrayList<String>();
		for (Conversation c : list)
			keys.add(keyFor(c, me));
		return keys;
	}

	private long last(Conversation c, User me) {
		List<Message> shown = visible(c, me);
		return shown.get(shown.size() - 1).time;
	}

	/** The participants a message goes to: everyone in its conversation but the sender. */
	static List<String> recipients(Message m) {
		List<String> r = new ArrayList<String>(m.conversation.participants);
		r.remove(m.sender);
		return r;
	}

	int unreadTotal(User me) {
		int total = 0;
		for (Conversation c : conversations)
			for (Message m : visible(c, me))
				if (!isMine(m.sender, me) && !m.readAt.containsKey(me.login))
					total++;
		return total;
	}

	/** Marks the viewer's incoming messages of a conversation read; true if any was unread. */
	boolean markRead(Conversation c, User me) {
		boolean changed = false;
		if (c != null)
			for (Message m : visible(c, me))
				if (!isMine(m.sender, me) && !m.readAt.containsKey(me.login)) {
					m.readAt.put(me.login, System.currentTimeMillis());
					changed = true;
				}
		return changed;
	}

	Message post(Conversation c, String sender, String text, String priority) {
		Message m = new Message();
		m.uuid = UUID.randomUUID().toString();
		m.conversation = c;
		m.sender = sender;
		m.text = text;
		m.priority = priority;
		m.time = System.currentTimeMillis();
		c.messages.add(m);
		messages.put(m.uuid, m);
		return m;
	}

	/** A message with the attributes the app reads (IPyResource.CONVERSATION_all), as the viewer sees it. */
	Map<String, Object> message(Message m, User me) {
		Map<String, Object> a = new HashMap<String, Object>();
		a.put("UUID", m.uuid);
		a.put("thread", m.conversation.thread);
		a.put("Text", m.text != null ? m.text : "");
		a.put("Timestamp_String", display(m.time));
		a.put("Sender", m.sender);
		a.put("Sender_Name", nameOf(m.sender));
		a.put("Priority", m.priority);
		a.put("Callback_Number", m.callbackNumber);
		a.put("Callback_Type", m.callbackType);
		if (m.thumbnail != null)
			a.put("Photo_Native_Image", PYTHON_MESSAGING_APPLICATION.newByteArrayObject(m.thumbnail));
		a.put("Form_Class", m.formClass);
		a.put("Form", m.form);
		if (m.formResponse != null) {
			a.put("Form_Response", m.formResponse);
			a.put("Response_Status", "sent");
			a.put("Response_Timestamp_String", display(m.responseTime));
		}
		List<String> to = recipients(m);
		int read = 0;
		for (String r : to)
			if (user(r) != null && m.readAt.containsKey(user(r).login))
				read++;
		a.put("Number_Of_Requested_Read_Receipts", to.size());
		a.put("Number_Of_Read_Receipts", read);
		List<Object> noUser = new ArrayList<Object>();
		for (String p : m.conversation.participants)
			if (!isMine(p, me))
				noUser.add(p);
		a.put("Group_Message_Contacts_No_User", noUser.toArray());
		if (isMine(m.sender, me)) {
			a.put("Receiver", keyFor(m.conversation, me));
			a.put("Status", !"sent".equals(m.status) ? m.status : read > 0 && read == to.size() ? "read" : "sent");
		} else
			a.put("Status", m.readAt.containsKey(me.login) ? "read" : "sent");
		return a;
	}

	// ------------------------------------------------------------------ on-call

	/** The key of the topmost on-call node shown: the root, or its only child. */
	String oncallAnchor() {
		Node root = nodes.get("Root");
		return root != null && root.children.size() == 1 ? root.children.get(0) : "Root";
	}

	/** The child keys of an on-call node: sub-nodes, or for a role its assignee nodes "role#contact". */
	List<String> children(String key) {
		Node n = nodes.get(key);
		List<String> keys = new ArrayList<String>();
		if (n != null) {
			if ("R".equals(n.type))
				for (String a : n.assignees)
					keys.add(n.key + "#" + a);
			else
				keys.addAll(n.children);
		}
		return keys;
	}

	Map<String, Object> node(String key) {
		Map<String, Object> a = new HashMap<String, Object>();
		int cut = key.indexOf('#');
		if (cut > 0) {
			Node role = nodes.get(key.substring(0, cut));
			String contact = key.substring(cut + 1);
			if (role == null || !role.assignees.contains(contact))
				return null;
			a.put("Key", key);
			a.put("Type", "A");
			a.put("Parent", role.key);
			a.put("Display_Name", nameOf(contact));
			a.put("Children", new Object[0]);
			a.put("Min_Offspring", 0);
			a.put("Contact_Key", contact);
			a.put("Domain", role.domain);
			return a;
		}
		Node n = nodes.get(key);
		if (n == null)
			return null;
		a.put("Key", n.key);
		a.put("Type", n.type);
		a.put("Parent", n.parent);
		a.put("Display_Name", n.name);
		a.put("Children", children(key).toArray());
		a.put("Min_Offspring", n.minOffspring);
		a.put("Domain", n.domain);
		return a;
	}

	/** Edits a role's assignees; null when done, else the error code the app knows. */
	String assign(String roleKey, String replacee, String assignee) {
		Node role = nodes.get(roleKey);
		if (role == null || !"R".equals(role.type) || (replacee != null && !role.assignees.contains(replacee)))
			return "error_not_a_child";
		if (assignee == null) {
			if (replacee == null)
				return "error_not_a_child";
			if (role.assignees.size() <= role.minOffspring)
				return "error_mandatory_assignee";
			role.assignees.remove(replacee);
			return null;
		}
		if (groups.containsKey(assignee))
			return "error_group_key";
		if (!isIdentity(assignee))
			return "error_not_a_child";
		if (role.domain != null && !role.domain.equals(domainOf(assignee)))
			return "error_not_same_domain";
		if (role.assignees.contains(assignee))
			return "error_already_assigned";
		if (replacee != null)
			role.assignees.set(role.assignees.indexOf(replacee), assignee);
		else
			role.assignees.add(assignee);
		return null;
	}

	// ------------------------------------------------------------------ time

	/** Display form of a time: the time of day for today, else date and time. */
	static String display(long time) {
		Calendar now = Calendar.getInstance(), then = Calendar.getInstance();
		then.setTimeInMillis(time);
		boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
		return new SimpleDateFormat(today ? "h:mm a" : "MMM d, h:mm a", Locale.US).format(new Date(time));
	}

	/** The framework's UTC form "yyyy-MM-ddTHH:mm:ss.ffffffZ". */
	static String utc(long time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(time));
	}
}
