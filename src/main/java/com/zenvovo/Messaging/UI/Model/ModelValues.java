/*
 * Index positions of message id, sender, time, domain and thread id within a new-message array.
 */
package com.zenvovo.Messaging.UI.Model;

public class ModelValues {

	public final static int NEW_MSG_INDEX_MSGID 	= 0;
	public final static int NEW_MSG_INDEX_FROM 		= 1;
	public final static int NEW_MSG_INDEX_TIME 		= 2;
	public final static int NEW_MSG_INDEX_DOMAIN 	= 3;
	public final static int NEW_MSG_INDEX_THREAD_ID = 4;

}
