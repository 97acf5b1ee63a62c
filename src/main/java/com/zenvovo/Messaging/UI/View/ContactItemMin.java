/*
 * Compact contact row that also hosts on-call role nodes. getView, getType and setupItem each
 * route an OncallListStore.OncallNode to a shared OncallRoleListItem. Every other item gets the
 * contact_item_min layout and the base contact behaviour. The subtitle is extended with a group
 * line.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.context.liststore.OncallListStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;

public class ContactItemMin extends ContactItemBase
{
    private OncallRoleListItem _oncallRoleListItem;
    
    public ContactItemMin(Context context)
    {
        super(context);
        _oncallRoleListItem = new OncallRoleListItem(context);
    }

    @Override
    public View getView(Context serviceContext, Object item)
    {
        if (item instanceof OncallListStore.OncallNode)
        {
            return _oncallRoleListItem.getView(serviceContext, item);
        }
        else
        {
            ViewGroup layout = (ViewGroup) _layoutInflator.inflate(R.layout.contact_item_min, null);
            return layout;
        }
    }

    @Override
    public int getType(Object item)
    {
        // Type routing must match getView and setupItem, so that a view inflated for one kind is
        // not bound as the other.
        if (item instanceof OncallListStore.OncallNode)
        {
            return _oncallRoleListItem.getType(item);
        }
        else
        {
            return super.getType(item);
        }
    }

    @Override
    public void setupItem(View view, Object item)
    {
        if (item instanceof OncallListStore.OncallNode)
        {
            _oncallRoleListItem.setupItem(view, item);
        }
        else
        {
            super.setupItem(view, item);
            // Passes false for bPresence, where ContactItemInfo passes true.
            populateSubtitle(view, (OneContact) item, false);
        }
    }

    @Override
    public void populateSubtitle(View view, OneContact oneContact, boolean bPresence)
    {
        // The group subtitle is written after the base subtitle on every subtitle fill made
        // through this class.
        super.populateSubtitle(view, oneContact, bPresence);
        populateGroupSubtitle(view, oneContact);
    }
}
