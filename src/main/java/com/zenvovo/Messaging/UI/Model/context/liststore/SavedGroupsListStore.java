/*
 * Singleton list store for the "Saved-Groups" context that reuses the searchable contact store's
 * behavior, with CONTACT_main fields by default. Every constructor ends in the two-argument one,
 * which passes populateMembers (false unless given) to setPopulateSavedGroupMembers.
 */
package com.zenvovo.Messaging.UI.Model.context.liststore;

import com.zenvovo.Messaging.UI.Model.IPyResource;

public class SavedGroupsListStore extends SearchableContactsListStore {

    private static SavedGroupsListStore _instance;

    public static synchronized SavedGroupsListStore getInstance() {
        if (_instance == null) {
            _instance = new SavedGroupsListStore();
        }
        return _instance;
    }

    public SavedGroupsListStore() {
        this(IPyResource.CONTACT_main);
    }

    public SavedGroupsListStore(boolean populateMembers) {
        this(IPyResource.CONTACT_main, populateMembers);
    }

    public SavedGroupsListStore(String[] fields) {
        this(fields, false);
    }

    public SavedGroupsListStore(String[] fields, boolean populateMembers) {
        super("Saved-Groups", fields);
        setPopulateSavedGroupMembers(populateMembers);
    }
}
