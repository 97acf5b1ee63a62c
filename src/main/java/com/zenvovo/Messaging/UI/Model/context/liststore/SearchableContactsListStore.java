/*
 * Searchable contact list store whose requested fields can follow the domain setup. When more than
 * one domain is present, the domain logo field is added to CONTACT_min and DOMAIN_name, and it is
 * dropped again when not. Only the private constructor used by getInstance leaves the fields
 * adjustable; the public constructors fix them. On event types 9 or 8 the store switches its
 * Python context to a "Directory-Search" context for the given or default directory and removes
 * any search filter.
 */
package com.zenvovo.Messaging.UI.Model.context.liststore;

import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.ModelUtility;
import com.zenvovo.Messaging.UI.Model.object.OneDirectory;
import com.zenvovo.imprivatalib.StringUtils;

public class SearchableContactsListStore extends ContactListStoreBase.Searchable {

    private static SearchableContactsListStore _instance;
    private boolean _dataFieldsHasLogo = false;         // Don't request logo if not needed
    private boolean _dataFieldImmutable = false;        // Data fields were fixed by the constructor

    public static synchronized SearchableContactsListStore getInstance() {
        if (_instance == null) {
            _instance = new SearchableContactsListStore();
        }
        return _instance;
    }

    public SearchableContactsListStore(String name) {
        super(name);
        _dataFieldImmutable = true;
    }

    public SearchableContactsListStore(String name, String []fields) {
        super(name, fields);
        _dataFieldImmutable = true;
    }

    public SearchableContactsListStore(String []fields) {
        _dataFields = fields;
        _dataFieldImmutable = true;
    }

    /**
     * Starts with CONTACT_min plus DOMAIN_name and checks the domain setup at once, which may add
     * the logo field; fetching server attributes is turned off.
     */
    private SearchableContactsListStore() {
        _dataFields = StringUtils.combineStringArray(IPyResource.CONTACT_min, IPyResource.DOMAIN_name);
        setFetchServerAttributes(false);
        checkMultiDomain();
    }

    /**
     * A null search falls back to the default directory, and nothing happens if that is null too.
     * A OneDirectory is reduced to its domain id; any other object is used through toString, so a
     * plain id string works.
     */
    private void setupDirectoryContext(Object search) {
        if (search == null) {
            search = OneDirectory.getDefaultDirectory();
        }

        if (search != null) {
            if (OneDirectory.class.isAssignableFrom(search.getClass())) {
                search = ((OneDirectory)search).getDomainId();
            }

            createPythonContext("Directory-Search",
                    null,
                    new Object[]{search.toString()});
            // After the context is created, the update handler is sent code 4 with the search
            // value, and onContextDataChanged refreshes the data and re-checks the domain setup.
            _updateHandler.sendInterfaceUpdate(4, search);
            onContextDataChanged();
        }
    }

    @Override
    public void sendEvent(int eventType, Object... params) {
        super.sendEvent(eventType, params);
        // Handled after the base class has seen the event. A missing or null first parameter falls
        // back to the default directory, and the search filter is removed in both cases.
        if (eventType == 9 || eventType == 8) {
            if (params != null && params.length > 0 && params[0] != null) {
                setupDirectoryContext(params[0]);
            }
            else {
                setupDirectoryContext(null);
            }
            removeSearchFilter();
        }
    }

    @Override
    public boolean hasSections() {
        return !_isSearching;
    }

    @Override
    public void onContextDataChanged() {
        super.onContextDataChanged();
        if (modelReady()) {
            checkMultiDomain();
        }
    }

    /**
     * Does nothing for stores built with fixed fields. _dataFieldsHasLogo records which field set
     * is in use, so the fields are rebuilt only on a change. For example, a single-domain store
     * that turns multi-domain gets the three-part set once, and later calls leave it alone.
     */
    private void checkMultiDomain() {
        if (!_dataFieldImmutable) {
            boolean isMultiDomain = ModelUtility.isMultiDomain();
            if (isMultiDomain && !_dataFieldsHasLogo) {
                _dataFields = StringUtils.combineStringArray(IPyResource.CONTACT_min, IPyResource.DOMAIN_name, IPyResource.DOMAIN_logo);
            }
            else if (!isMultiDomain && _dataFieldsHasLogo) {
                _dataFields = StringUtils.combineStringArray(IPyResource.CONTACT_min, IPyResource.DOMAIN_name);
            }
            _dataFieldsHasLogo = isMultiDomain;
        }
    }
}
