/*
 * Lists directories from the "Directories" context as OneDirectory items, optionally hiding stored
 * row 0, which the index accessors treat as the All entry. Visibility of that row comes from a
 * manual flag, or in managed mode from the store holding more than two rows. Each data change
 * rereads load progress and raises a "_DIR_CHANGED" system event when the ratio changes. The
 * nested federated variant exposes at most two rows, the All directory and the home domain's
 * directory, and reads the federation display name lazily.
 */
package com.zenvovo.Messaging.UI.Model.context.liststore;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.ModelItemBase;
import com.zenvovo.Messaging.UI.Model.NetworkStatusManager;
import com.zenvovo.Messaging.UI.Model.context.ModelInterfaceBase;
import com.zenvovo.Messaging.UI.Model.object.OneDirectory;
import com.zenvovo.Messaging.UI.Model.object.PyItemId;

public class DomainListStore
        extends ModelInterfaceBase
{
    private static DomainListStore _instance = null;
    protected boolean _bIsAllEnabled = false;
    private boolean _bManageAllState = false;
    private String _strProgress;

    public static synchronized DomainListStore getInstance()
    {
        if(_instance == null)
            _instance = new DomainListStore();
        return _instance;
    }

    protected DomainListStore()
    {
        super("Directories", IPyResource.DIRECTORY_all);
    }


    public void setAllDirectoriesEnabled(boolean bIsAllEnabled)
    {
        this._bIsAllEnabled = bIsAllEnabled;
    }

    public void setManagedAllStateEnabled(boolean bManageAll)
    {
        this._bManageAllState = bManageAll;
    }

    protected boolean isAllDirectoryEnabled()
    {
        // Managed mode: e.g. 3 stored rows shows the All row and 2 hides it. Otherwise the manual
        // flag decides.
        final boolean hasAllDirectory = super.getDataStoreCount() > 2;
        if (this._bManageAllState && hasAllDirectory) {
            return true;
        }
        if (this._bManageAllState) {
            return false;
        }
        return _bIsAllEnabled;
    }

    @Override
    public int getDataStoreCount()
    {
        int result = super.getDataStoreCount();
        // Hiding the All row drops the count by one and shifts index 0 to stored row 1 below.
        if (!isAllDirectoryEnabled()) result--;
        return result;
    }

    @Override
    public Object getItemFromStore(int nItemIdx)
    {
        if (!isAllDirectoryEnabled()) nItemIdx++;
        return super.getItemFromStore(nItemIdx);
    }

    @Override
    protected Object convertDataToObject(Object oKey, Object[] oVals)
    {
        Object oResult = null;
        if (oVals != null) {
            boolean isFake = false;
            // A row whose Name value is null becomes the default directory placeholder. oVals must
            // follow the order of DIRECTORY_all.
            for(int i = 0; i < IPyResource.DIRECTORY_all.length; ++i) {
                if(oVals[i] == null && IPyResource.DIRECTORY_all[i].equals("Name")) {
                    oResult = OneDirectory.getDefaultDirectory();
                    isFake = true;
                    break;
                }
            }
            if(!isFake) {
                PyItemId oItem = new PyItemId(oVals[1]);  // oVals[1] is the fwKey
                ModelItemBase oInfo = new ModelItemBase(oItem);
                // Attributes are named by DIRECTORY_all, so the whole row is kept on the item.
                oInfo.setAttributes(IPyResource.DIRECTORY_all, oVals);
                oResult = new OneDirectory(oInfo);
            }
        }
        return oResult;
    }

    protected String getObjectKey(Object oDirectory)
    {
        return (oDirectory != null) ? ((OneDirectory) oDirectory).getFwKey() : null;
    }

    public boolean isDirectoryLoaded(Object fwKey) {
        // True only once the store is ready and the key has a row.
        return isStoreReady() && super.getItemFromStore(fwKey) != null;
    }

    public Object getItemFromStore(Object fwKey) {
        Object oDirectory = super.getItemFromStore(fwKey);
        if(oDirectory == null)
            return null;
        OneDirectory displayDirectory = (OneDirectory)oDirectory;
        // Marks the home domain's directory with isHome=true when fetched, writing only when the
        // flag is absent or false.
        if(displayDirectory.getDomainId().equals(ModelInterfaceSystem.getHomeDomainKey())) {
            Boolean bIsHome = (Boolean)displayDirectory.get("isHome");
            if(bIsHome == null || !bIsHome.booleanValue()) {
                displayDirectory.put("isHome", true);
            }
        }
        return oDirectory;
    }

    public int[] getLoadingProgress()
    {
        int[] arrProgress = null;
        // Load_Ratio is "loaded/total"; e.g. "3/10" gives {3, 10}. Null until a ratio has been
        // read.
        if(_strProgress != null) {
            arrProgress = new int[2];
            String[] parts = _strProgress.split("/");
            arrProgress[0] = Integer.parseInt(parts[0]);
            arrProgress[1] = Integer.parseInt(parts[1]);
        }
        return arrProgress;
    }

    private Boolean _allLoaded = null;

    public boolean isAllLoaded()
    {
        // Only a true answer is cached; false or a failed read is retried on the next call.
        // Load_Ratio is reread on every call regardless.
        if(_allLoaded == null) {
            try {
                _allLoaded = (Boolean)PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null, "All_Directories_Loaded");
            } catch (Exception e) {
                _allLoaded = null;
            }
            if(_allLoaded == null)
                return false;
            if(!_allLoaded) {
                _allLoaded = null;
            }
        }
        _strProgress = (String)PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null, "Load_Ratio");
        return _allLoaded != null ? _allLoaded.booleanValue() : false;
    }

    @Override
    protected void _onContextDataChanged() {
        String oldProgress = _strProgress;
        isAllLoaded();
        // The event fires only when a non-null ratio differs from the one before this refresh.
        if(_strProgress != null && !_strProgress.equals(oldProgress)) {
            NetworkStatusManager.getInstance().onSystemEvent("_DIR_CHANGED");
        }
        super._onContextDataChanged();
    }

    public boolean isFederated()
    {
        return false;
    }
    public CharSequence getFederationName()
    {
        return "";
    }

    public static class FederatedDomainList
            extends DomainListStore
    {
        private static FederatedDomainList _instance = null;
        private CharSequence _federationDisplayName = null;
        protected OneDirectory _allDirectory = null;

        public static synchronized FederatedDomainList getInstance()
        {
            if(_instance == null)
                _instance = new FederatedDomainList();
            return _instance;
        }

        public int getDataStoreCount()
        {
            // Two rows with All enabled, otherwise one.
            return isAllDirectoryEnabled() ? 2 : 1;
        }

        public Object getItemFromStore(int nItemIdx) {
            if(!isAllDirectoryEnabled()) nItemIdx++;
            // Index 0 with All shown gives the cached All directory; any other index gives the
            // home domain's directory. E.g. All hidden, index 0 becomes 1 and returns home.
            return (nItemIdx == 0) ? _allDirectory : super.getItemFromStore(ModelInterfaceSystem.getHomeDomainKey());
        }

        public CharSequence getFederationName()
        {
            // The name is cached only when Federation_Name and the display name are both present;
            // otherwise it stays null and is queried again.
            if(_pythonContext != null && _federationDisplayName == null) {
                Object oName = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null, "Federation_Name");
                if (oName != null) {
                    Object oDispName = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null, "Federation_Display_Name");
                    if(oDispName != null)
                        _federationDisplayName = oDispName.toString();
                }
            }
            return _federationDisplayName != null ? _federationDisplayName : "";
        }

        public boolean isFederated() {
            if(_federationDisplayName == null) getFederationName();
            return _federationDisplayName != null && _federationDisplayName.length() > 0;
        }

        protected boolean isAllDirectoryEnabled() {
            // All counts as enabled only when the "All" row exists and is displayed exactly as
            // "All Directories".
            return _allDirectory != null && _allDirectory.getDisplayName().equals("All Directories");
        }

        protected void _onContextDataChanged() {
            _federationDisplayName = null;   // Signal to recheck if the context is federated
            // The All row is refreshed before base handling, which reads progress and notifies
            // listeners.
            _allDirectory = (OneDirectory)super.getItemFromStore("All");
            super._onContextDataChanged();
        }
    }
}
