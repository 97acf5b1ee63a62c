/*
 * Maps the native status codes of an outgoing message onto four send states and picks its display
 * type from the callback and urgency flags.
 */
package com.zenvovo.Messaging.UI.Model.object;

/*
 * Class OutMessage represents a message sent from this device.
 */
public class OutMessage extends OneMessage
{
	public static final int SEND_STATE_SENDING = 0;
    public static final int SEND_STATE_SENT = 1;
    public static final int SEND_STATE_READ = 2;
    public static final int SEND_STATE_FAILED = 3;
    
    /**
     * Starts as sending until a recognised code arrives.
     */
    private int _sendStatus = SEND_STATE_SENDING;
    
    public OutMessage(PyItemId itemObject)
    {
        super(itemObject);
    }
    
    @Override
    public int setStatus(int python_value)
    {
    	// Unknown status values leave the current state unchanged
    	switch (python_value)
    	{
			// Only 3, 258, 259 and 260 are recognised, mapping to failed, sending, sent and read;
			// for example, 259 yields SEND_STATE_SENT, which is 1.
			case 3:		_sendStatus = SEND_STATE_FAILED;	break;
			case 258:	_sendStatus = SEND_STATE_SENDING;	break;
			case 259:	_sendStatus = SEND_STATE_SENT;		break;
			case 260:	_sendStatus = SEND_STATE_READ;		break;
			default:	break;
    	}	
    	
    	return _sendStatus;
    }
    
    @Override
    public int getStatus()
    {
    	return _sendStatus;
    }

	@Override
	public MessageTypes getMessageType() {
		
		if (isCallbackType())
			return isUrgent() ? MessageTypes.MESSAGE_TYPE_OUT_CALLBACK_URGENT : MessageTypes.MESSAGE_TYPE_OUT_CALLBACK ;

		else
			return isUrgent() ? MessageTypes.MESSAGE_TYPE_OUT_URGENT : MessageTypes.MESSAGE_TYPE_OUT;
	}

	@Override
	public int getType() {
		// The type is the enum ordinal, so reordering MessageTypes changes the number returned.
		return getMessageType().ordinal();
	}
}
