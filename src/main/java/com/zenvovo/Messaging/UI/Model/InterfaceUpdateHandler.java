/*
 * Declares the change callback a model reports through: onUpdate with no data, with one of four
 * UPDATE_TYPE codes, or with a code and a new value.
 */
package com.zenvovo.Messaging.UI.Model;

//! generic actions

public interface InterfaceUpdateHandler {

    public static final int UPDATE_TYPE_CONVERSATION_CONTACT = 1;
    public static final int UPDATE_TYPE_CONVERSATION_CONTACT_STORE = 2;
    public static final int UPDATE_TYPE_CONVERSATION_THREAD_ID = 3;
    public static final int UPDATE_TYPE_DIRECTORY = 4;

     void onUpdate();

     void onUpdate(int theType);

    public void onUpdate(int theType, Object theNewValue);
}
