/*
 * Contact list over the "Inbox" context, loading the main contact fields plus recent-message
 * fields for each row.
 */
package com.zenvovo.Messaging.UI.Model.context.liststore;

import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.imprivatalib.StringUtils;

public class InboxListStore extends ContactListStoreBase
{
    public InboxListStore()
    {
        super("Inbox", StringUtils.combineStringArray(IPyResource.CONTACT_main, IPyResource.CONTACT_recent_messages));
    }
}
