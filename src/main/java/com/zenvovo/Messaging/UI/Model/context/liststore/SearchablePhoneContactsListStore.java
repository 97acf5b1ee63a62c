/*
 * Searches the device's contacts for names matching a typed filter. getAllContactByLookUri starts
 * a background thread that reads the contacts Data table, merges name, organization and phone rows
 * into one OnePhoneContact per contact id, and posts the finished list to the main thread as
 * _allPhoneContacts. setSearchFilter then narrows that list into _phoneContactsList, which
 * getCount and getItemFromStore read, and notifies the registered listeners. A content observer,
 * registered after a load, marks the data dirty when contacts change, and refreshAllContact
 * reloads only in that case.
 */
package com.zenvovo.Messaging.UI.Model.context.liststore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;

import com.zenvovo.Messaging.UI.Model.object.OnePhoneContact;

import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SearchablePhoneContactsListStore {

    private static SearchablePhoneContactsListStore _instance;
    /**
     * Current search result read by getCount and getItemFromStore; it is empty until a non-empty
     * filter is searched.
     */
    private ArrayList<OnePhoneContact> _phoneContactsList;
    /**
     * Every contact from the last completed load. It is cleared when a load starts and replaced
     * with a new list on the main thread when the load finishes.
     */
    private ArrayList<OnePhoneContact> _allPhoneContacts;

    private Context _context;
    private String _filter = "";
    /**
     * The filter the current result was built from; searchContactsByFilter uses it to decide
     * whether the next filter can narrow that result.
     */
    private String _searchedFilter = "";
    /**
     * Set by the observer when contacts change. A query clears it before running and restores it
     * if no cursor comes back.
     */
    private boolean _isDirty = false;

    public PhoneContactObserver phoneContactObserver = new PhoneContactObserver();
    ArrayList<SearchablePhoneContactsListStore.OnDataChangedListener> _listener = new ArrayList<SearchablePhoneContactsListStore.OnDataChangedListener>();

    /**
     * The context is kept only from the first call; later calls return the same instance with that
     * first context.
     */
    public static SearchablePhoneContactsListStore getInstance(Context context) {
        if (_instance == null) {
            _instance = new SearchablePhoneContactsListStore(context);
        }
        return _instance;
    }

    private SearchablePhoneContactsListStore(Context context) {
        _context = context;
        _phoneContactsList = new ArrayList<>();

        _allPhoneContacts = new ArrayList<>();
    }

    public int getCount() {
        return _phoneContactsList.size();
    }

    /**
     * An index out of range returns null instead of throwing.
     */
    public OnePhoneContact getItemFromStore(int index) {
        return (index < 0 || index >= _phoneContactsList.size()) ? null : _phoneContactsList.get(index);
    }

    /**
     * A null or empty filter empties the result without notifying listeners; any other filter
     * notifies them through searchContactsByFilter.
     */
    public void setSearchFilter(String filter) {
        _filter = filter;
        if (filter == null || filter.length() == 0) {
            _phoneContactsList.clear();
        } else {
            searchContactsByFilter(filter);
        }
    }

    /**
     * Reloads only after the observer has flagged a change, so the first load has to be started by
     * calling getAllContactByLookUri directly.
     */
    public void refreshAllContact() {
        if (_isDirty) {
            getAllContactByLookUri();
        }
    }

    public void getAllContactByLookUri() {
        if (_allPhoneContacts == null) {
            _allPhoneContacts = new ArrayList<OnePhoneContact>();
        }

        // The shared list is emptied at once, so a search run before the thread finishes finds
        // nothing. The query runs off the calling thread, and any exception it throws is only
        // logged.
        _allPhoneContacts.clear();

        new Thread() {
            @Override
            public void run() {
                try {
                    queryAllContactsByData(_context);
                } catch (Exception e) {
                    Log.d("Permissions", "run: exception = " + e);
                }
            }
        }.start();
    }

    /**
     * Builds a separate local list instead of filling _allPhoneContacts, so other code never sees
     * a half-built list; the finished list is swapped in at the end.
     */
    public void queryAllContactsByData(Context context) {
        final ArrayList<OnePhoneContact> allPhoneContacts;
        allPhoneContacts = new ArrayList<OnePhoneContact>();
        final String[] projection = new String[] { ContactsContract.Data.CONTACT_ID,
                                                    ContactsContract.Data.DISPLAY_NAME,
                                                    ContactsContract.Data.DATA1,
                                                    ContactsContract.Data.MIMETYPE,
                                                    ContactsContract.CommonDataKinds.Phone.TYPE,
                                                    ContactsContract.CommonDataKinds.Phone.LABEL};

        final ContentResolver cr = context.getContentResolver();

        // The dirty flag is captured and cleared before querying. A change reported while the
        // query runs sets it again and leads to another reload later. wasDirty also records
        // whether this load was triggered by a change.
        final boolean wasDirty = _isDirty;
        _isDirty = false;

        // Rows come back sorted case-insensitively by the alternative display name, and contacts
        // keep the order in which each contact id first appears.
        final Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI,
                projection,
                null,
                null,
                ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE  + " COLLATE NOCASE ASC");

        // With no cursor nothing is loaded, and the earlier dirty state is restored so the next
        // refresh tries again.
        if (cur == null) {
            _isDirty = _isDirty || wasDirty;
            return;
        }

        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String mimeType = cur.getString(cur.getColumnIndex(ContactsContract.Data.MIMETYPE));
                // Each row holds one data item; rows of the same contact id are merged. A name row
                // either creates the contact or overwrites the name set earlier from another row
                // type.
                if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                    String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    String contactName = cur.getString(cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    // getContactIndex scans the whole list for every row it merges.
                    int index = getContactIndex(allPhoneContacts, contactId);
                    if (index == -1) {
                        OnePhoneContact onePhoneContact = new OnePhoneContact();
                        onePhoneContact.setId(contactId);
                        onePhoneContact.setContactName(contactName);
                        allPhoneContacts.add(onePhoneContact);
                    } else {
                        allPhoneContacts.get(index).setContactName(contactName);
                    }
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                    String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    String company = cur.getString(cur.getColumnIndex(ContactsContract.Data.DATA1));
                    int index = getContactIndex(allPhoneContacts, contactId);
                    if (index == -1) {
                        OnePhoneContact onePhoneContact = new OnePhoneContact();
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                        onePhoneContact.setId(contactId);
                        onePhoneContact.setContactName(name);
                        onePhoneContact.setCompany(company);
                        allPhoneContacts.add(onePhoneContact);
                    } else {
                        allPhoneContacts.get(index).setCompany(company);
                    }
                } else if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    String phoneNumber = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String phoneLabel = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                    // A phone row without a custom label takes a readable label from its type:
                    // TYPE_MOBILE gives "Mobile", and an unlisted type gives "".
                    if (phoneLabel == null) {
                        int typeId= cur.getInt(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        phoneLabel = getContactPhoneNumberType(typeId);
                    }
                    // The number is added to an existing contact, or a new contact is created with
                    // the row's display name and this first number.
                    int index = getContactIndex(allPhoneContacts, contactId);
                    if (index != -1) {
                        allPhoneContacts.get(index).addPhoneNumber(phoneLabel, phoneNumber);
                    } else {
                        OnePhoneContact onePhoneContact = new OnePhoneContact();
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                        onePhoneContact.setId(contactId);
                        onePhoneContact.setContactName(name);
                        onePhoneContact.addPhoneNumber(phoneLabel, phoneNumber);
                        allPhoneContacts.add(onePhoneContact);
                    }
                }
            }
        }

        cur.close();

        // Registered only when this load was not triggered by a flagged change. The flag is only
        // ever set by the observer, so in that case it is already registered.
        if (!wasDirty) {
            cr.registerContentObserver(ContactsContract.Data.CONTENT_URI, true, phoneContactObserver);
        }

        // The list is handed over on the main thread, replacing the reference rather than changing
        // the old list in place.
        final Handler mainLooperHandler = new Handler(Looper.getMainLooper());
        mainLooperHandler.post(new Runnable() {
            @Override
            public void run() {
                _allPhoneContacts = allPhoneContacts;
            }
        });
    }

    public void searchContactsByFilter(String filter){
        // A one-character filter starts from all contacts; a longer filter that extends the
        // previous one narrows the previous result. For example, "a" searches all contacts, then
        // "an" searches only the matches for "a".
        if (filter.length() <= 1 || !filter.startsWith(_searchedFilter)) {
            // Without this reset, a filter that does not extend the previous one could never
            // match. For example, "ab" after "an" cannot be found among the matches for "an".
            _phoneContactsList = _allPhoneContacts;
        }
        _searchedFilter = filter;
        // Listeners receive the new result list itself.
        _phoneContactsList = _searchArrayByString(_phoneContactsList, filter);
        onContextDataChanged(_phoneContactsList);
    }

    private ArrayList<OnePhoneContact> _searchArrayByString(ArrayList<OnePhoneContact> array, String filter) {
        ArrayList<OnePhoneContact> result = new ArrayList<OnePhoneContact>();
        // Quoting makes the filter literal, so characters such as "." or "(" match only
        // themselves. For example, "an" matches "Anna Lee" and "Lee Anne" in any letter case, but
        // not "Dana".
        String qFilter = Pattern.quote(filter);
            // pattern that matches either string begins with filter or whitespace precedes filter
        Pattern pattern = Pattern.compile("(^" + qFilter + ".*)|(.*\\s" + qFilter + ".*)", Pattern.CASE_INSENSITIVE);
        try {
            for (OnePhoneContact x : array) {
                // Null or empty names never match. Each match is tagged with the filter through
                // setFilter, and the results keep the input order.
                if (x.getDisplayName() != null && x.getDisplayName().length() > 0 && pattern.matcher(x.getDisplayName()).matches()) {
                    x.setFilter(filter);
                    result.add(x);
                }
            }
        }
        catch (PatternSyntaxException e) {
        }
        return result;
    }

    /**
     * Linear search by database id; returns -1 when the id is absent.
     */
    public int getContactIndex(ArrayList<OnePhoneContact> array, String targetId){
        for (int i = 0; i < array.size(); i ++) {
            if (array.get(i).getDatabaseId().equals(targetId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Doubles single quotes and puts a backslash before "_" and "%", so "it's_5%" becomes
     * "it''s\_5\%".
     */
    public String escapeSpecialCharactors(String value) {
        return value.replaceAll("'","''").replaceAll("_", "\\\\_").replaceAll("%","\\\\%");
    }

    public void onContextDataChanged(Object result) {
        // Every listener receives the same result, in registration order.
        for (SearchablePhoneContactsListStore.OnDataChangedListener listener : _listener) {
            listener.onDataChangedListener(result);
        }
    }

    /**
     * Replaces every existing listener with just this one.
     */
    public void setOnDataChangedListener(SearchablePhoneContactsListStore.OnDataChangedListener listener) {
        _listener.clear();
        addOnDataChangedListener(listener);
    }

    public void addOnDataChangedListener(SearchablePhoneContactsListStore.OnDataChangedListener listener) {
        // Removing first keeps a listener from being registered twice; re-adding it moves it to
        // the end.
        _listener.remove(listener);
        _listener.add(listener);
    }

    public void removeOnDataChangedListener(SearchablePhoneContactsListStore.OnDataChangedListener listener) {
        _listener.remove(listener);
    }

    public void clearOnDataChangedListener() {
        _listener.clear();
    }

    /**
     * Maps a Phone type constant to a fixed English label. A type not listed here yields an empty
     * string.
     */
    public static String getContactPhoneNumberType(int type) {
        String phoneNumberType = "";

        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                phoneNumberType = "Custom";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                phoneNumberType = "Home";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                phoneNumberType = "Mobile";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                phoneNumberType = "Work";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                phoneNumberType = "Work Fax";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                phoneNumberType = "Home Fax";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                phoneNumberType = "Pager";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                phoneNumberType = "Other";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                phoneNumberType = "Callback";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                phoneNumberType = "Car";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                phoneNumberType = "Company Main";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
                phoneNumberType = "ISDN";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                phoneNumberType = "Main";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                phoneNumberType = "Other Fax";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
                phoneNumberType = "Radio";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
                phoneNumberType = "Telex";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
                phoneNumberType = "TTY TDD";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                phoneNumberType = "Work Mobile";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                phoneNumberType = "Work Pager";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                phoneNumberType = "Assistant";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_MMS :
                phoneNumberType = "MMS";
                break;
            default:
                phoneNumberType = "";
        }
        return phoneNumberType;
    }

    public interface OnDataChangedListener {
        void onDataChangedListener(Object result);
    }

    /**
     * Built without a Handler, so onChange runs on whichever thread delivers the notification. It
     * only sets the dirty flag, and the reload waits for refreshAllContact.
     */
    private class PhoneContactObserver extends ContentObserver {
        public PhoneContactObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            _isDirty = true;
        }
    }
}
