/*
 * Caches each directory domain's logo so UI code can look an icon up by domain name. The single
 * instance registers for the directory refresh event when it is created. Each refresh reported as
 * completed with success walks DomainListStore, records any domain not seen before, and then tells
 * the one optional listener that icons are ready. Until the first such refresh, getDomainIcon
 * returns null for every domain.
 */
package com.zenvovo.Messaging.UI.Model.context.store;

import android.util.Log;

import com.zenvovo.Messaging.UI.Model.ModelItemBase;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.liststore.DomainListStore;

import java.util.HashMap;

public final class SharedDomainIconAttribute implements ApplicationInterface.SystemInterfaceCallback
        , ApplicationInterface.SystemEventsHandler{
    private static SharedDomainIconAttribute sInstance = null;
    /**
     * Keyed by domain name. The first icon stored for a domain is kept, so later refreshes add new
     * domains but never replace an existing logo.
     */
    private HashMap<String, Object> mDomainIcons = null;
    private Object mSystemEventContext = null;
    private static String DIR_REFRESH_EVENT = "Directories-Refresh";
    private DomainListStore mDirectoryInterface = null;
    private SharedDomainIconLoadListener mSharedDomainIconLoadListener;

    /**
     * Provide application a way to get the icon of the domain
     * */
    private SharedDomainIconAttribute() {
        mDomainIcons = new HashMap<String, Object>();
        mDirectoryInterface = DomainListStore.getInstance();
        registerSystemEvents(this);
    }

    public static synchronized SharedDomainIconAttribute getInstance() {
        if (sInstance == null)
            sInstance = new SharedDomainIconAttribute();
        return sInstance;
    }

    private void addDomainIcon(String domain, Object domainIcon) {
        if(mDomainIcons.containsKey(domain))
            return;
        mDomainIcons.put(domain, domainIcon);
    }

    public Object getDomainIcon(String domain) {
        return mDomainIcons.get(domain);
    }

    private void populateSharedDomainIconAttributes() {
        for( int i = 0; i < mDirectoryInterface.getDataStoreCount(); i++) {
            ModelItemBase domainObj = (ModelItemBase) mDirectoryInterface.getItemFromStore(i);
            String domain = (String)domainObj.get("Domain");
            Object icon = domainObj.get("Organization_Logo_Native_Image");
            addDomainIcon(domain, icon);
        }
    }

    @Override
    public void onSystemEvent(String eventName, Object... args) {
        if(eventName.equals(DIR_REFRESH_EVENT)) {
            // The first argument is a status array. Only index 0 equal to "completed" together
            // with index 1 equal to "success" triggers a reload, so failed or partial refreshes
            // leave the cache as it was.
            Object[] statusArray = (Object[])args[0];
            if(((String)statusArray[0]).equals("completed") && ((String)statusArray[1]).equals("success")) {
                populateSharedDomainIconAttributes();
                if(mSharedDomainIconLoadListener != null)
                    mSharedDomainIconLoadListener.onSharedDomainIconLoaded();
            }
        }
    }

    @Override
    public void registerSystemEvents(ApplicationInterface.SystemInterfaceCallback caller) {
        // Dropping any earlier registration first keeps this handler from being registered twice.
        // The caller argument is not used, because this object itself is what gets registered.
        unregisterSystemEvents();
         mSystemEventContext =
                ApplicationInterface.registerApplicationEventHandler(this, DIR_REFRESH_EVENT);
    }

    @Override
    public void unregisterSystemEvents() {
        if (mSystemEventContext != null) {
            boolean result = ApplicationInterface.unregisterApplicationEventHandler(mSystemEventContext);
            Log.d("Notifications", "unregister event handler result: " + result);
            // Cleared so that a second unregister call does nothing.
            mSystemEventContext = null;
        }
    }

    //register listener to know when domains logos icon are loaded
   public void setSharedDomainIconLoadListener(SharedDomainIconLoadListener listener) {
       // Only one listener is kept: a new one replaces the previous one, and null stops
       // notifications.
       this.mSharedDomainIconLoadListener = listener;
   }

    public interface SharedDomainIconLoadListener {
        void onSharedDomainIconLoaded();
    }
}
