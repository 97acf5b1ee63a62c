/*
 * Group contact that exposes its members by index, their count and a membership test.
 */
package com.zenvovo.Messaging.UI.Model.object;

public interface IOneGroupContact extends IOneContact {
    public OneContact getGroupMember (int i);
    
    public int getGroupContactCount ();
    
    public boolean contains (Object contact);

}
