package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.view.View;

/**
 * This interface represents an individual item in the list and the operations which can be performed on the item. The 
 * definition for the "individual" item is flexible - for example, in a compound list view, the item could refer to a
 *  "group", the "header" of the group, or an individual element of that group.  
 * 
 * Standalone ListItems can be used with a ListAdapter which manages a collection of individual ListItems in a 
 * ListView. The ListItem represents the "item" in the adapter.
 *
 * Typical Usage:
 *     ListAdapter calls getView to create the view and setupItem to populate it. The getType/ getViewTypeCount
 *     methods let the Adapter create a different View type for a given object (for example a "group" header type
 *     and an element type).
 */
public interface ListItem {
    /**
     * Create the item View
     * @param context -- context to the current application
     * @param obj     -- the data which will be associated with the view
     */
    public View getView(Context context, Object obj);
        
    /**
     * Update the view with the data 
     * @param view -- the view to update
     * @param obj  -- the data which will be associated with the view
     */
    public void setupItem(View view, Object obj);

    /**
     * Sets the activated state of the view for the object
     */
    public void setActivated(View view, Object obj, boolean isActivated);
    
    /**
     * Called by the ListAdapter to identify the different node types 
     */
    public int getType(Object obj);
    
    /**
     * Number of different view types this item can produce, for example separate Views for headers and for
     * selectable elements. The minimum value is 1.
     */
    public int getViewTypeCount();
}
