/*
 * Wraps one contact or group contact held in a backend context opened through
 * PYTHON_MESSAGING_APPLICATION, turning its CONTACT_main attributes into a OneContact via
 * OneContactFactory and, when asked, attaching a GroupMembersInfoStore for the group's members.
 * Construction opens the context and fetches at once, and later edits such as favorites and saved
 * groups are written back as context attributes. Static helpers create favorites from participant
 * lists, hand selected contacts from one caller to the next, and keep a per-context-id cache of
 * stores that Get fills lazily and CleanUp destroys.
 */
package com.zenvovo.Messaging.UI.Model.context.store;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneGroupContact;

import java.util.HashMap;
import java.util.List;

public class ContactInfoStore extends ContactStoreBase {
    /**
     * Base for ordering wrapped stores; subclasses decide the comparison, and get() returns the
     * store being ordered.
     */
    public abstract static class Sortable implements Comparable<Sortable> {
        ContactInfoStore _contactInfo = null;

        public Sortable(ContactInfoStore contactInfo) {
            this._contactInfo = contactInfo;
        }

        public ContactInfoStore get() {
            return _contactInfo;
        }

        @Override
        public abstract int compareTo(Sortable o);
    }

    static class AvailabilitySortable extends Sortable {
        public AvailabilitySortable(ContactInfoStore contactInfo) {
            super(contactInfo);
        }

        @Override
        public int compareTo(Sortable o) {
            // Orders by the position of each contact's availability value in its enum, lower
            // ordinal first; ordinals 1 and 3 give -2, so the first sorts ahead.
            return _contactInfo.getContact().getAvailability().ordinal() - o._contactInfo.getContact().getAvailability().ordinal();
        }

    }

    static class AvailabilityNoSort extends Sortable {
        public AvailabilityNoSort(ContactInfoStore contactInfo) {
            super(contactInfo);
        }

        @Override
        public int compareTo(Sortable o) {
            // Reports every pair as equal, so a stable sort keeps the incoming order.
            return 0;
        }
    }

    /**
     * Inherits the no-op comparison, so lists of this type keep their order.
     */
    public static class AvailabilityContactInfoSortable extends AvailabilityNoSort {

        public AvailabilityContactInfoSortable(ContactInfoStore contactInfo) {
            super(contactInfo);
        }
    }

	private String _name;
	private Object _domain;
	private GroupMembersInfoStore _groupMembersInfoStore;
	private boolean _bNeedExpandingGroup = false;
	
	/** Contacts marked as selected, kept until popSelectedContacts() is called. */
	private static OneContact[] _contactsSelected = null;

	public ContactInfoStore() {
		this(null, null);
	}

	public ContactInfoStore(Object uid) {
		this(uid, null);
	}

	public ContactInfoStore(Object uid, Object domain) {
		this(uid, domain, false);
	}
	
	/**
	 * A null uid leaves the store empty: no context is created and nothing is fetched, so
	 * getContact() later falls back to the base class placeholder. An array uid names the context
	 * Group_Contact, any other uid names it Contact.
	 */
	public ContactInfoStore(Object uid, Object domain, boolean bExpandGroup) {
		
		if (uid == null)
		{
			return;
		}
		
		_uid = uid;
		_name = _uid.getClass().isArray() ? "Group_Contact" : "Contact";
		_domain = domain;
		_bNeedExpandingGroup = bExpandGroup;
		refreshContact();
	}

	/**
	 * Creates the backend context only the first time, then refetches on every call; without a
	 * domain only the uid is passed, and with one the second argument is left null and the domain
	 * goes third.
	 */
	public void refreshContact() {
		if (_pythonContext == null) {
			if (_domain == null) {
				/* If no domain is provided, find the domain internally. */
				createPythonContext(_name, _getContextType(), new Object[] { _uid });
			}
			else {
				/* If a domain is provided, use it to derive the domain contact to search. */
				createPythonContext(_name, _getContextType(), new Object[] { _uid, null, _domain });
			}
		}

		_fetchContactInfo( );
	}
	
	/**
	 * The members store is made at most once per store, from real contact data, not the shared
	 * placeholder; a contact fetched again gets the same one. Both managed and ordinary groups get
	 * their members as a sub-context.
	 */
	private void _expandGroupAsSubContext()
	{
		if (!this.isContactReady( ) )
			return;
		
		if ( _groupMembersInfoStore == null && ( _contact.isManagedGroup( ) || _contact.isGroup( ) ) )
		{
			_groupMembersInfoStore = new GroupMembersInfoStore( _uid, _contact.isManagedGroup( ) );
			addSubContext( _groupMembersInfoStore );
		}
		if ( _groupMembersInfoStore != null )
			_contact.setGroupMembersInterface( _groupMembersInfoStore );
	}

	@Override
	protected final OneContact _fetchContactInfo( ) {

		if ( _pythonContext != null )
		{
			// Reads the CONTACT_main fields from the context and replaces the held contact on
			// every call, so getContact() sees the refreshed object; with no context the previous
			// value, possibly null, is returned unchanged.
			Object[] dataFields = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null, IPyResource.CONTACT_main, true );
			OneContact contact = OneContactFactory.createOneContact( _uid, IPyResource.CONTACT_main, dataFields );
			setContact( contact );

			if( _bNeedExpandingGroup )
			{
				_expandGroupAsSubContext( );
			}
		}

		return _contact;
	}
	
	/**
	 * False whenever the contact or its key is null; otherwise the key's equals decides, so the
	 * filter must be of the key's type to match.
	 */
	public boolean isAMatch( Object filter )
	{
		return getContact( ) != null && getContact( ).getKey( ) != null ? getContact().getKey( ).equals( filter ) : false;
	}

	public String[] getGroupMemberKeys() {
		return ContactInfoUtil.getGroupMemberKeys( getContact() );
	}

	/**
	 * A saved group is re-saved with no name rather than toggled, so the flag does not affect it;
	 * a managed group toggles Saved_Group and anything else toggles Favorite, with null standing
	 * for off.
	 */
	public void setFavorite(boolean set) {
		if (getContact().isSavedGroup()) {
			this.addToSavedGroups(null);
		}
		else {
			PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(_pythonContext, null,
					getContact().isManagedGroup() ? "Saved_Group" : "Favorite", set ? "True" : null);
		}
	}

	/**
	 * Writes both attributes in one call, pairing patterns and values by position.
	 */
	public void addToSavedGroups(String name) {
		Object[] patterns = { "Saved_Group", "Name" };
		Object[] values = { "True", name };
		PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(_pythonContext, null, patterns, values);
	}

	/**
	 * A saved group clears both its flag and its name; otherwise only Saved_Group is cleared.
	 */
	public void removeFromSavedGroups() {		
		if (getContact().isSavedGroup()) {
			Object[] patterns = { "Saved_Group", "Name" };
			Object[] values = { null, null };
			PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(_pythonContext, null, patterns, values);
		}
		else {
			PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(_pythonContext, null, "Saved_Group", null);
		}
	}

	public static String addNewFavorite(List<ContactInfoStore> list, String domain, String name) {
		return addNewFavorite(ContactInfoUtil.getParticipantList(list), domain, name);
	}

	// Helper function since there are multiple ways to perform the selection of a favorite
	public static String addNewFavorite(OneContact[] participants, String domain, String name) {
		Object context = null;
		// An empty name counts as no name, so it falls through to the stored or generated name.
		if (name != null && name.length() == 0) {
			name = null;
		}
		boolean hasName = name != null && name.length() > 0;
		// An empty participants array matches neither single-participant test and goes to the
		// group branch.
		if (participants.length == 1 && participants[0].isManagedGroup()) {
			context = PYTHON_MESSAGING_APPLICATION.Create_Context("Group_Contact_*", "Contact", participants[0].getFwKey(), null, domain);
			PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(context, null, "Saved_Group", "True");
		}
		else if (participants.length == 1) {
			context = PYTHON_MESSAGING_APPLICATION.Create_Context("Contact_*", "Contact", participants[0].getFwKey(), null, domain);
			PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(context, null, "Favorite", "True");
		}
		else {
			context = PYTHON_MESSAGING_APPLICATION.Create_Context("Group_Contact_*", "Contact", ContactInfoUtil.getParticipantKeys(participants), null, domain);
			String oldname = (String) PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(context, null, "Name");
			boolean hasOldname = oldname != null && oldname.length() > 0;
			if (!hasName && !hasOldname) {
				Object[] displayNames = (Object[]) PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(context, null, "Group_Message_Display_Names");
				name = OneGroupContact.getGroupName(displayNames).toString();
			}
			else if (!hasName) {
				name = oldname;
			}
			PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(context, null, "Name", name);
			PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(context, null, "Saved_Group", "True");
		}
		String key = (String) PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(context, null, "Key");
		// Key is read before the release because the context is not touched after it.
		PYTHON_MESSAGING_APPLICATION.Release_Context(context);
		
		return key;
	}
	
	/** Mark specified contacts as selected. Use during startNewMessage(), followed by popSelectedContacts(). */
	public static void contactsSelected( OneContact[] list, String what, String extra )
	{
		// Overwrites any earlier selection; only the list is kept, the other two arguments are not
		// stored.
		_contactsSelected = list;
	}

	/** Retrieve contacts marked as selected. Clears information upon return. */
	public static OneContact[] popSelectedContacts( )
	{
		// A second call without a new selection in between returns null.
		OneContact[] rv = _contactsSelected;
		_contactsSelected = null;
		return rv;
	}
	
	public ModelInterface getGroupMembersInterface() {
		return _groupMembersInfoStore;
	}
	
	protected String _getContextType( ) {
		return "Contact";
	}
	
	// cache functions
	private static final String DefaultCacheKey = "Dummy";
	/**
	 * Maps a context id to its own map of stores keyed by uid string, created on first use.
	 */
	private static HashMap< String, HashMap< String, ContactInfoStore > > ContactInfoStoreCache = null;
	
	/**
	 * A null context id shares the Dummy bucket, and a missing bucket is created, so this never
	 * returns null.
	 */
	protected static HashMap< String, ContactInfoStore > GetCache( String contextId ) {
		
		if( ContactInfoStoreCache == null )
		{
			ContactInfoStoreCache = new HashMap< String, HashMap< String, ContactInfoStore > >( );
		}
		
		if ( contextId == null )
		{
			contextId = DefaultCacheKey;
		}

		if( !ContactInfoStoreCache.containsKey( contextId ) )
		{
			ContactInfoStoreCache.put( contextId, new HashMap< String, ContactInfoStore >( ) );
		}
		
		return ContactInfoStoreCache.get( contextId );
	}
	
	/**
	 * Creates and caches a store for an unseen id, which opens its context and fetches
	 * immediately; later calls with the same pair return that same instance.
	 */
	public static ContactInfoStore Get( String contactId, String contextId ) {
		
		HashMap< String, ContactInfoStore > map = GetCache( contextId );
		
		if ( !map.containsKey(contactId ) )
		{
			map.put(contactId, new ContactInfoStore( contactId ) );
		}
		
		return map.get(contactId );
	}

	/**
	 * Keys by the store's uid string, replacing any store already cached there without destroying
	 * it.
	 */
	public static void Put( ContactInfoStore contactInfoStore, String contextId ) {
		
		HashMap< String, ContactInfoStore > map = GetCache( contextId );
		map.put( contactInfoStore._uid.toString( ), contactInfoStore );
	}
	
	public static ContactInfoStore remove( ContactInfoStore contactInfoStore, String contextId )
	{
		HashMap< String, ContactInfoStore > map = GetCache( contextId );
		
		// Returns the removed store, or null if none; the store is not destroyed here.
		return map.remove( contactInfoStore._uid.toString( ) );
	}

	/**
	 * Destroys every cached store of the context id, then drops the whole bucket so a later Get
	 * starts fresh.
	 */
	public static void CleanUp( String contextId ) {
		
		if ( ContactInfoStoreCache == null )
		{
			return;
		}
		
		if ( contextId == null )
		{
			contextId = DefaultCacheKey;
		}
		
		HashMap< String, ContactInfoStore > map = ContactInfoStoreCache.get( contextId );
		
		if ( map == null )
		{
			return;
		}
		
		for ( ContactInfoStore contactInfoStore : map.values( ) )
		{
			contactInfoStore.onDestroy( );
		}
		
		ContactInfoStoreCache.remove( contextId );
		
	}

}
