package com.zenvovo.Messaging.UI.Model.context.store;

import android.os.Bundle;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.object.OneMessage;

public class MessageInfoStore extends ContextStoreBase {

	public MessageInfoStore( Object uid )
	{
		super( "Message", uid );
	}

	public OneMessage getOneMessage( ) {

		Object[] dataFields = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, _uid, IPyResource.CONVERSATION_all );
		
		OneMessage message = OneMessage.toOneMessage( _uid, IPyResource.CONVERSATION_all, dataFields, false, true );
	
		return message;
	}
	
	/**
	 * Given a message id, return the conversationKey
	 */
	public static String getConversationByMsgId( String uid ) {

		if( uid == null ) {
			return null;
		}
		
		Object msgContext = PYTHON_MESSAGING_APPLICATION.Create_Context( "Message_*", "Message", uid );
		
		if( msgContext == null ) {
			return null;
		}
		
		Object contactContext = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes( msgContext, null, "Contact" );
		
		if( contactContext == null ) {
			PYTHON_MESSAGING_APPLICATION.Release_Context( msgContext );
			return null;
		}
		
		String mConversationKey = (String) PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes( contactContext, null, "Key" );
		// The contact context obtained from the attribute read is released together with the
		// message context.
		PYTHON_MESSAGING_APPLICATION.Release_Context( contactContext );
		PYTHON_MESSAGING_APPLICATION.Release_Context( msgContext );
		
		return mConversationKey;
	}
	
	/**
	 * Given a thread id, return the conversationKey
	 */
	public static String getConversationByThreadId( String uid ) {

		if( uid == null ) {
			return null;
		}

		Object threadContext = PYTHON_MESSAGING_APPLICATION.Create_Context( "Thread_*", "Thread-Conversation", uid );

		if( threadContext == null ) {
			return null;
		}
		
		String uuid = (String)PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes( threadContext, Integer.valueOf( 0 ), "UUID" );
		
		if( uuid == null ) {
			// From here on, threadContext is released on every return path.
			PYTHON_MESSAGING_APPLICATION.Release_Context( threadContext );
			return null;
		}
		
		Object contactContext = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes( threadContext, uuid, "Contact" );
		
		String mConversationKey = null;

		if( contactContext != null ) {
			mConversationKey = (String) PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes( contactContext, null, "Key" );
			PYTHON_MESSAGING_APPLICATION.Release_Context( contactContext );
		}

		PYTHON_MESSAGING_APPLICATION.Release_Context( threadContext );
		
		return mConversationKey;
	}
	
	/**
	 * Check if this incoming message's conversation exists
	 * - will check the thread id to find the conversation key
	 * - will check the message id to find the conversation key
	 * - if neither keys point to a conversation we return false
	 */
	public static boolean doesConversationExist( Bundle bundle ) {

		if( bundle == null ) {
			return false;
		}
		
		// check thread id as descriptor
		if( bundle.getString( "thread" ) != null &&
			getConversationByThreadId( bundle.getString( "thread" ) ) != null ) {

			return true;
		}
			
		// check message id as descriptor, the message might already have been created
		if( hasMessageArrived( bundle ) ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Check if this message has already been delivered to the fw.
	 */
	public static boolean hasMessageArrived( Bundle bundle ) {
		
		if( bundle == null ) {
			return false;
		}
		
		String id = bundle.getString( "id" );

		if( id == null ) {
			id = bundle.getString( "UUID" );
		}
		
		if( id == null ) {
			return false;
		}
		
		if( getConversationByMsgId( id ) == null ) {
			return false;
		}

		return true;
	}
	
}
