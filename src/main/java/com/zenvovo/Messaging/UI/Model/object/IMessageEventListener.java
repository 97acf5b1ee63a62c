/*
 * Callback for message state events, where handleEvent receives a payload and an integer code from
 * these constants. Counting from base 0, the Nack codes are 1, 3 and 4. Counting from base 256,
 * the Ack codes run from 257 to 262.
 */
package com.zenvovo.Messaging.UI.Model.object;

public interface IMessageEventListener {
    public final static int _Nack = 0;
    public final static int Nack_Ready = _Nack + 1;
    public final static int Nack_Sent = Nack_Ready + 2;
    public final static int Nack_Read = Nack_Sent + 1;
    public final static int _Ack = 0x100;//256
    public final static int Ack_Ready = _Ack + 1;
    public final static int Ack_Sending = Ack_Ready + 1;
    public final static int Ack_Sent = Ack_Sending + 1;
    public final static int Ack_Read = Ack_Sent + 1;
    public final static int Info_Changed = Ack_Read + 1;
    public final static int Parent_Changed = Info_Changed + 1;
    public final static int Ack_Failed = 3;
    
    public final static int Ack_Dev_Refresh_All = 0x1ff;//511

    public void handleEvent(Object data, int event);
    
}
