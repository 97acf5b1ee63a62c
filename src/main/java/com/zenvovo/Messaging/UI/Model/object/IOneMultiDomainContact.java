/*
 * Contact holding a global identity plus per-domain identities reached by index.
 */
package com.zenvovo.Messaging.UI.Model.object;

public interface IOneMultiDomainContact extends IOneContact {
    public OneContact getMyGlobalIdentity();
    
    public OneContact getDomainIdentity (int i);
    
}
