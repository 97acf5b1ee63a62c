package com.zenvovo.onesignmobile.aidl;

interface ICallFromOSMService {
    void notificationFromOSM(int eventID, String arguments);
    void responseFromOSM(long requestID, int result, String response);
}
