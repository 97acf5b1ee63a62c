/*
 * Incoming message that picks one of four MessageTypes from isCallbackType and isUrgent, reports
 * that choice's ordinal as its type, and keeps no status.
 */
package com.zenvovo.Messaging.UI.Model.object;

public class InMessage extends OneMessage {

	//Constructors
	public InMessage(PyItemId from) {
		super (from);
	}

    @Override
    public CharSequence getShortFrom() {
        // Keeps only the text before the first slash; with no slash, the whole string comes back.
        String[] parts = getFrom().toString().split("/");
        return parts[0];
    }

    //Methods


	@Override
	public MessageTypes getMessageType() {
		if (isCallbackType())
			return (isUrgent() ? MessageTypes.MESSAGE_TYPE_IN_CALLBACK_URGENT : MessageTypes.MESSAGE_TYPE_IN_CALLBACK);
		return (isUrgent() ? MessageTypes.MESSAGE_TYPE_IN_URGENT : MessageTypes.MESSAGE_TYPE_IN);
	}

	@Override
	public int getType() {
		return getMessageType().ordinal();
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public int setStatus(int status) {
		return 0;
	}
}
