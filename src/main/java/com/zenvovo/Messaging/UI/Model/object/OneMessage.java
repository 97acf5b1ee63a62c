/*
 * Wraps one message's attribute map and reads its fields, such as text, sender, priority, callback
 * data and photo, by fixed attribute names. The static toOneMessage factory pairs key and value
 * arrays into a map and picks a concrete class from Form_Class, Receiver and the wasSentToMHS
 * flag. It then stores the attributes, turns the Status string into a numeric status and records
 * the group-conversation flag. toBundle and toKey move only the UUID attribute through an Android
 * Bundle, so the receiving side must look the message up again by that key.
 */
package com.zenvovo.Messaging.UI.Model.object;

import android.os.Bundle;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.ModelItemBase;

import java.util.HashMap;

public abstract class OneMessage extends ModelItemBase {
	
    /**
     * Bundle key under which toBundle stores the UUID and from which toKey reads it back.
     */
    public static final String MESSAGE_KEY = "message_key";

    /**
     * getNumOfTypes reports how many constants this enum has, ten here.
     */
    public enum MessageTypes {
        MESSAGE_TYPE_OUT,
        MESSAGE_TYPE_IN,
        MESSAGE_TYPE_IN_CALLBACK,
        MESSAGE_TYPE_OUT_CALLBACK,
        MESSAGE_TYPE_STRUCTURED,
        MESSAGE_TYPE_OUT_URGENT,
        MESSAGE_TYPE_IN_URGENT,
        MESSAGE_TYPE_IN_CALLBACK_URGENT,
        MESSAGE_TYPE_OUT_CALLBACK_URGENT,
        MESSAGE_TYPE_STRUCTURED_URGENT
    };

    /**
     * Kept outside the attribute map and set only through setAsGroupConversationMessage, which
     * toOneMessage calls with its isThreadedMessage argument.
     */
    private boolean _isPartOfAGroupConversation = false;

    public abstract int getType();
	
	public abstract int setStatus(int status);
	
	public abstract int getStatus();
	
	public abstract MessageTypes getMessageType();

	public OneMessage(PyItemId key){
		super(key);
	}

    public void setAsGroupConversationMessage(boolean isGroup){
        _isPartOfAGroupConversation = isGroup;
    }

    public String getTextMsg() {
		return (String)get("Text", DefaultEmptyString);
	}

    public CharSequence getFrom() {
        return (CharSequence)get("Sender_Name");
    }

    // does not return any names
    public CharSequence getShortFrom() {
        return null;
    }

    public CharSequence getPriority() {
        // Defaults to an empty string, so isUrgent can call toString when the attribute is absent.
        return (CharSequence)get("Priority", "");
    }

    public boolean isUrgent() {
        String priority = getPriority().toString();
        // Case-insensitive: "URGENT" and "Urgent" count, while an empty or any other priority does
        // not.
        return "urgent".equalsIgnoreCase(priority);
    }


    public Boolean isGroupMessage(){
        return _isPartOfAGroupConversation;
    }

	public String getTimeStamp() {
		return (String)get("Timestamp_String");
	}

    public int getNumOfTypes() {
        return MessageTypes.values().length;
    }

    public CharSequence getCallbackType() {
        return (String)get("Callback_Type");
    }

    public CharSequence getCallbackPhoneNumber() {
        return (String)get("Callback_Number", DefaultEmptyString);
    }

    public boolean isCallbackType() {
        // A message counts as a callback whenever Callback_Type is present, whatever its value.
        return (getCallbackType() != null);
    }

    public byte[] getRawPicture() {
        Object bio = get("Photo_Native_Image");
        if (bio != null) {
            // The stored photo object is converted to bytes by the application helper; with no
            // photo attribute the method returns null.
            return PYTHON_MESSAGING_APPLICATION.getByteArrayObjectBytes(bio);
        }
        return null;
    }

    public boolean isPhotoType() {
        return (get("Photo_Native_Image") != null);
    }

	public Object getThreadId(){
		return get("Thread");
	}




    public int getRequestedReadReceiptCount()
    {
        // The attribute must be present, because unboxing a missing value to int throws
        // NullPointerException; the same holds for getReadReceiptCount.
        return (Integer) get("Number_Of_Requested_Read_Receipts");
    }

    public int getReadReceiptCount()
    {
        return (Integer) get("Number_Of_Read_Receipts");
    }


    protected boolean setMsgText( String s){
        // Writes straight into the inherited attribute map and reports true in every case.
        _attributes.put("Text", s);
        return true;
    }

    public Bundle toBundle() {

        Bundle msg = new Bundle();
        // Only the UUID is carried, so the receiver gets the key back through toKey and must
        // resolve the message from it.
        msg.putString(MESSAGE_KEY,(String)get("UUID"));
        return msg;
    }

    public static String toKey(Bundle b){
        String uid = b.getString(OneMessage.MESSAGE_KEY);
        // Returns null when the Bundle has no MESSAGE_KEY entry.
        return uid;
    }

    public static OneMessage toOneMessage(Object id, Object[] keys, Object[] values, boolean isThreadedMessage) {
        // Passes wasSentToMHS as false, so a message with neither Form_Class nor Receiver becomes
        // an InMessage.
        return toOneMessage( id,  keys, values, isThreadedMessage, false);
    }

    public static OneMessage toOneMessage(Object id, Object[] keys, Object[] values, boolean isThreadedMessage, boolean wasSentToMHS) {
        HashMap<String, Object> msg = ModelItemBase.getDictionary(keys, values);

        PyItemId newId = new PyItemId(id);
        String status = (String) msg.get("Status");
        // Holds the Receiver attribute; below, its presence marks an outgoing message and its
        // absence an incoming one.
        String sender = (String) msg.get("Receiver");
        OneMessage message;

        // Form_Class takes priority: a message that has both Form_Class and Receiver still becomes
        // a StructuredMessage.
        if((Object)msg.get("Form_Class") != null) {
            message = new StructuredMessage(newId);
        }
        else if (sender == null){
            // messages without a receiver that were sent to MHS are treated as structured messages
            if (wasSentToMHS){
                message = new StructuredMessage(newId);
            }
            else {
                message = new InMessage(newId);
            }
        }
        else {
            message = new OutMessage(newId);
        }

        message.setAttributes(msg);

        // "undelivered" is matched by prefix, so "undelivered-timeout" also maps to 3, while the
        // other four strings need an exact, case-sensitive match. An unknown or missing status
        // leaves the status as it was.
        if (status != null)
        {
                if (status.equals("sent")) {
                    message.setStatus(259);
                } else if (status.equals("composed")) {
                    message.setStatus(257);
                } else if (status.startsWith("undelivered")) {
                    message.setStatus(3);
                } else if (status.equals("sending")) {
                    message.setStatus(258);
                } else if (status.equals("read")) {
                    message.setStatus(260);
                }
        }

        // Runs last, after the subclass and its status are set.
        message.setAsGroupConversationMessage(isThreadedMessage);

        return message;
    }
	
}
