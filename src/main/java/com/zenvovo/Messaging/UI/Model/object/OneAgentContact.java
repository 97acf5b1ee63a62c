/*
 * Contact for API agents: its three constructors pass straight to OneContact, and it changes only
 * the default avatar and makes isAnApiAgent return true.
 */
package com.zenvovo.Messaging.UI.Model.object;

import com.zenvovo.Messaging.UI.Model.ModelItemBase;

public class OneAgentContact extends OneContact {


    //Constructors
    public OneAgentContact(PyItemId id) {
        super(id);
    }

    public OneAgentContact(ModelItemBase contact) {
        super(contact);
    }

    public OneAgentContact(OneContact contact) {
        super(contact);
    }

    //Methods
    @Override
    public DefaultAvatarType getDefaultIcon() {
        return DefaultAvatarType.DEFAULT_AVATAR_AGENT_CONTACT;
    }

    @Override
    public boolean isAnApiAgent() {
        return true;
    }
}
