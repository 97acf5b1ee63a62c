/*
 * Holds the compose screen's state in static fields, so every user of the class shares one copy
 * and it lasts beyond any single fragment. initialSupport resets all of it: search box visible,
 * conversation hidden, empty text and lists, no recipient, not changing orientation. Call it
 * before reading the fields, because unboxing the Boolean while it is still null throws.
 */
package com.zenvovo.Messaging.fragments;

import android.view.View;

import com.zenvovo.Messaging.UI.Model.context.liststore.ConversationListStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.View.AttachmentItem;
import com.zenvovo.imprivatalib.ui.view.SearchItemData;

import java.util.ArrayList;

public class FragmentComposeMessageSupport
{
	public static int _searchBoxVisibilty;
	public static int _conversationVisibilty;
	public static ConversationListStore _conversationListStore;
	public static String _sendBoxMessage;
	public static String _searchBoxInfo;
	public static ArrayList<SearchItemData> _searchItems;
	public static ArrayList<AttachmentItem> _attachedItems;
	public static OneContact _recipientContact;
	public static Boolean _isChangingOrientation;
	
	public static void initialSupport()
	{
		_searchBoxVisibilty = View.VISIBLE;
		_conversationVisibilty = View.INVISIBLE;
		// Takes the shared ConversationListStore singleton rather than making a new store.
		_conversationListStore = ConversationListStore.getInstance();
		_sendBoxMessage = "";
		_searchBoxInfo = "";
		_searchItems = new ArrayList<SearchItemData>();
		_attachedItems = new ArrayList<AttachmentItem>();
		_recipientContact = null;
		_isChangingOrientation = false;
	}
}
