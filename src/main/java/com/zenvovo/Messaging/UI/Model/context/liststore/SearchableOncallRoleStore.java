/*
 * Search store over the "Oncall-Role-Search" context that yields OncallListStore.OncallNode
 * objects from the same eight-field records as the on-call list. Items are fetched by key or by
 * position, and the search text is sent as a "Search_Text" context filter. The store keeps its own
 * listener list: onContextDataChanged(Object) passes each result to every registered listener and
 * does not call the base class.
 */
package com.zenvovo.Messaging.UI.Model.context.liststore;

import android.content.Context;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;

import java.util.ArrayList;

public class SearchableOncallRoleStore extends SearchableContactsListStore {

    private static SearchableOncallRoleStore _instance;
    ArrayList<ContextStoreBase.OnDataChangedListener> _listener = new ArrayList<ContextStoreBase.OnDataChangedListener>();

    /**
     * The context argument is not used; the instance is created on the first call and shared
     * afterwards.
     */
    public static SearchableOncallRoleStore getInstance(Context context) {
        if (_instance == null) {
            _instance = new SearchableOncallRoleStore();
        }
        return _instance;
    }

    public SearchableOncallRoleStore() {
        this(OncallListStore.OncallNodeFields);
    }

    public SearchableOncallRoleStore(String [] fields) {
        super("Oncall-Role-Search", fields);
        _delayContextChange = 0L;
    }

    @Override
    protected Object convertDataToObject(Object dataObject, Object[] record) {
        // Unlike OncallListStore, there is no guard here: Key and Type must be non-null, since
        // toString is called on them directly. Missing optional fields become null, and
        // Min_Offspring becomes 0.
        Object node = new OncallListStore.OncallNode(record[0].toString(),
                record[1].toString(),
                record[2] != null ? record[2].toString() : null,
                record[3] != null ? record[3].toString() : null,
                (Object[])record[4],
                record[5] != null ? (int)(record[5]) : 0,
                record[6] != null ? record[6].toString() : null,
                record[7] != null ? record[7].toString() : null);
        return node;
    }

    @Override
    protected String getObjectKey(Object dataObject) {
        return null;
    }

    @Override
    public Object getItemFromStore(Object item) {
        if (item instanceof Integer) {
            // An Integer is taken as a row position and converted to that row's key before the
            // base lookup.
            item = PYTHON_MESSAGING_APPLICATION.Key_For_Item_In_Context_At_Index(_pythonContext, (int)item);
        }
        return super.getItemFromStore(item);
    }

    @Override
    public int getDataStoreCount() {
        return (_pythonContext != null) ? PYTHON_MESSAGING_APPLICATION.Number_Of_Items_In_Context(_pythonContext) : 0;
    }

    public void setSearchFilter(String filter) {
        // Uses the three-argument filter form, naming the "Search_Text" attribute, while
        // OncallListStore.anchor filters by node key only.
        PYTHON_MESSAGING_APPLICATION.Set_Context_Filter(_pythonContext, "Search_Text", filter);
    }

    @Override
    public void onContextDataChanged(Object result) {
        // Every registered listener receives the same result object, in registration order.
        for (ContextStoreBase.OnDataChangedListener listener : _listener) {
            listener.onDataChangedListener(result);
        }
    }

    @Override
    public void setOnDataChangedListener(ContextStoreBase.OnDataChangedListener listener) {
        // Replaces every existing listener with just this one.
        _listener.clear();
        addOnDataChangedListener(listener);
    }

    @Override
    public void addOnDataChangedListener(ContextStoreBase.OnDataChangedListener listener) {
        // Removing first means re-adding a listener moves it to the end instead of registering it
        // twice, so it is notified only once.
        _listener.remove(listener);
        _listener.add(listener);
    }

    @Override
    public void removeOnDataChangedListener(ContextStoreBase.OnDataChangedListener listener) {
        _listener.remove(listener);
    }

    @Override
    public void clearOnDataChangedListener() {
        _listener.clear();
    }
}
