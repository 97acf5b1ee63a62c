/*
 * Turns rows of a contact context into OneContact objects, each tagged with the current search
 * filter. A saved-group row can also get a child store of its members, registered as a
 * sub-context. isMatch accepts a contact when any space-separated word of its lowercased display
 * name or display role starts with the filter. The nested Searchable variant holds back
 * data-change handling while a search runs, and resumes once the context reports the search
 * complete.
 */
package com.zenvovo.Messaging.UI.Model.context.liststore;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.context.ModelInterfaceBase;
import com.zenvovo.Messaging.UI.Model.context.store.GroupMembersInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.OneContactFactory;
import com.zenvovo.Messaging.UI.Model.object.OneContact;

import java.util.Locale;

public class ContactListStoreBase
    extends ModelInterfaceBase
{
    /**
     * Read only when rows are converted, so changing it affects only rows converted afterwards;
     * false by default.
     */
    private boolean _bPopulateSavedGroupMembers = false;

    public ContactListStoreBase()
    {
    }

    public ContactListStoreBase(long nCtx_id)
    {
        super(nCtx_id);
    }

    public ContactListStoreBase(String strContextName)
    {
        super(strContextName, IPyResource.CONTACT_main);
    }

    public ContactListStoreBase(String strContextName, String[] arrDataNeeded)
    {
        super(strContextName, arrDataNeeded);
    }

    public void setPopulateSavedGroupMembers(boolean bNewValue)
    {
        _bPopulateSavedGroupMembers = bNewValue;
    }

    protected Object convertDataToObject(Object oKey, Object[] oVals)
    {
        OneContact oResult = null;
        if(oVals != null) {
            oResult = OneContactFactory.createOneContact(oKey, _dataFields, oVals);
            oResult.setFilterValue(_searchFilter);
            // Member stores are attached only outside a search, only when enabled, and only for
            // saved groups, so search results never open member contexts.
            if(!_isSearching && _bPopulateSavedGroupMembers && oResult.isSavedGroup()) {
                GroupMembersInfoStore groupMembers = new GroupMembersInfoStore(oResult.getFwKey(), false, com.zenvovo.Messaging.UI.Model.IPyResource.CONTACT_min);
                oResult.setGroupMembersInterface(groupMembers);
                // Registering the member store as a sub-context ties it to this store instead of
                // leaving it standalone.
                addSubContext(groupMembers);
            }
        }
        return oResult;
    }

    public boolean isMatch(Object oValue, String strFilter)
    {
        super.isMatch(oValue, strFilter);
        if(oValue == null)
            return false;
        OneContact oContact = (OneContact)oValue;
        // The filter is not lowercased here, so it only matches if already lowercase; e.g. name
        // "Ann Lee" splits into "ann" and "lee", and filter "le" matches the second word. An empty
        // filter matches every contact, since any string starts with "".
        String strValue = oContact.getDisplayName().toString().toLowerCase(Locale.getDefault());
        String[] strNameParts = strValue.split(" ");
        int nLoc = 0;
        // Try name parts
        for(nLoc=0; nLoc<strNameParts.length; nLoc++)
            if(strNameParts[nLoc].startsWith(strFilter))
                return true;
        // Try role parts
        strValue = oContact.getDisplayRole().toString().toLowerCase(Locale.getDefault());
        strNameParts = strValue.split(" ");
        for(nLoc=0; nLoc<strNameParts.length; nLoc++)
            if(strNameParts[nLoc].startsWith(strFilter))
                return true;

        return false;
    }

    protected String getObjectKey(Object oContact)
    {
        if(oContact == null)
            return null;
        // Rows are keyed by the contact's fw key; a null contact has no key.
        return ((OneContact)oContact).getFwKey();
    }


    static public class Searchable extends ContactListStoreBase {
        /**
         * Copied into the inherited _delayContextChange by every Searchable constructor.
         */
        private static long DefaultOnDataChangeCollapseTime = 20L;

        public Searchable()
        {
            _delayContextChange = DefaultOnDataChangeCollapseTime;
        }

        public Searchable(String strContextName)
        {
            super(strContextName);
            _delayContextChange = DefaultOnDataChangeCollapseTime;
        }

        public Searchable(String strContextName, String[] arrDataNeeded)
        {
            super(strContextName, arrDataNeeded);
            _delayContextChange = DefaultOnDataChangeCollapseTime;
        }

        public boolean modelReady() {
            // While a search is in progress the model reports itself not ready, even if the base
            // store is.
            return super.modelReady() && !_isSearching;
        }


        public void onContextDataChanged() {
            // During a search, changes are dropped unless the first element of the
            // "Search_Complete" change data is "True". Only then is the searching flag cleared and
            // base handling run; missing data or any other value leaves the flag set.
            if(_isSearching) {
                Object[] oChangeData = (Object[])PYTHON_MESSAGING_APPLICATION.Get_Context_Change_Data(getPythonContext(), null, "Search_Complete");
                if(oChangeData == null)
                    return;
                String searchResult = oChangeData[0].toString();
                if("True".equals(searchResult))
                    _isSearching = false;
                else
                    return;
            }
            super.onContextDataChanged();
        }
        public boolean isModelSearchable()
        {
            return true;
        }
    }
}
