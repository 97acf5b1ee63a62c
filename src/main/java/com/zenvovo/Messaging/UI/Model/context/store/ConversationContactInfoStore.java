/*
 * Contact store of context type Conversation-Contact that writes whether its conversation is
 * visible into the context, taking the value from a supplied IVisibilityState.
 */
package com.zenvovo.Messaging.UI.Model.context.store;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;

public class ConversationContactInfoStore extends ContactInfoStore {
	private IVisibilityState _visibilityState;
	
	public ConversationContactInfoStore(Object contactId, Object domain, IVisibilityState visibilityState) {
		super(contactId, domain);
		_visibilityState = visibilityState;
		// Applied here because _visibilityState is only assigned after the superclass constructor
		// has opened the context.
		setConversationVisibility();
	}
	
	@Override
    protected synchronized void onPythonContextCreate(Object context)
    {
        if (_visibilityState != null)
        	setConversationVisibility();
    }

    public synchronized void setConversationVisibility()
    {
        // Visible writes true and hidden writes null; without a context nothing is written.
        if (_pythonContext != null)
            PYTHON_MESSAGING_APPLICATION.Update_Context_Attributes(_pythonContext, null, "Conversation_Is_Visible", _visibilityState.getVisibility() ? true : null);
    }
    
    @Override
    protected String _getContextType() {
    	return "Conversation-Contact";
    }

	public interface IVisibilityState {
	    boolean getVisibility();
	}
}
