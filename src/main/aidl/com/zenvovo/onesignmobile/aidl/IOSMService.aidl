package com.zenvovo.onesignmobile.aidl;

import com.zenvovo.onesignmobile.aidl.ICallFromOSMService;

interface IOSMService {
    boolean checkCompatibility(String packageName, String clientInterfaceVersion);
    int registerCallFromOSM(String packageName, ICallFromOSMService callback);
    int unregisterCallFromOSM(String packageName, ICallFromOSMService callback);
    String request(String packageName, int requestID, int workflow, String param);
}
