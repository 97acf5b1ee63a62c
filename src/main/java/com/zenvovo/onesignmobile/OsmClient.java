/*
 * Binds to the IMDA service over AIDL to fetch sign-on credentials and to receive its logout and
 * device-lock notifications, passing each outcome to an IAuthenticationActions callback.
 * connectToOSMService starts the bind. Once mServiceConnection reports the link, it registers
 * mCallback and signals the callback, after which getCredential and checkCredential send
 * initialLogin requests through the bound interface. mServiceConnected gates every request, and
 * isEmergencyModEnable records whether the last credential request failed so that callers can fall
 * back. disconnect undoes both the registration and the binding.
 */
package com.zenvovo.onesignmobile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.zenvovo.onesignmobile.aidl.ICallFromOSMService;
import com.zenvovo.onesignmobile.aidl.IOSMService;

import java.util.HashMap;

public class OsmClient {

    private static String TAG="OSMClient";
    /**
     * Set in onServiceConnected and not cleared on disconnect, so mServiceConnected, not a null
     * check, decides whether it may be used.
     */
    IOSMService mBoundServiceInterface;//the service's interface
    boolean mServiceConnected = false;//whether the Authentication service is currently connected
    /**
     * Becomes true after a credential request fails, which lets checkCredential accept a user
     * without confirmation from the service.
     */
    private boolean isEmergencyModEnable = false;
    private Context context = null;
    /**
     * Receives authentication outcomes and service events; it can be replaced at any time through
     * installAuthenticateActionCallback.
     */
    private IAuthenticationActions authenticateAction = null;

    /**
     * The host app's package name, sent with every service call to identify this client.
     */
    private String packageName;

    public interface IAuthenticationActions{
        public void actionAuthonticate(final String user, final String password,
                final String domain);
        public void actionRemoveAuthentication(final String reason);
        public void actionOnBindService();
        public void actionDeviceLocked();
        public void actionEmergencyModeChanged(final boolean enabled);
    }

    /**
     * Only logs each event; usable when the host needs no reactions.
     */
    public static class DefaultAuthenticationActions implements IAuthenticationActions {
        public void actionAuthonticate(String user, String password, String domain){
            Log.d(TAG, "actionAuthonticate");
        }
        public void actionRemoveAuthentication(final String reason) {
            Log.d(TAG, "actionRemoveAuthentication \"" + reason + "\"");
        }
        public void actionOnBindService(){
            Log.d(TAG, "actionOnBindService");
        }
        public void actionDeviceLocked() {
            Log.d(TAG, "actionDeviceLocked");
        }
        public void actionEmergencyModeChanged(boolean enabled){
            Log.d(TAG, "actionEmergencyModeChanged");
        }
    }

    /**
     * Keys that are requested from the service and read back out of its credential_values.
     */
    private static String IMDUserNameKey = "USR";
    private static String IMDAPasswordKey = "PWD";
    private static String IMDADomainKey = "DOM";

    public OsmClient(Context context, IAuthenticationActions authAction){
        this.context = context;
        installAuthenticateActionCallback(authAction);
        packageName = context.getPackageName();
    }

    public void installAuthenticateActionCallback(IAuthenticationActions authAction){
        this.authenticateAction = authAction;
    }

    /**
     * Returns true at once when a live, version-checked connection exists. If the compatibility
     * call throws or no interface is held, the flag is cleared and a fresh bind is tried. A true
     * result then only means that binding began, since mServiceConnected turns true later in
     * onServiceConnected.
     */
    public boolean startSession(){
        if(mServiceConnected){
            //if the service is connected, check version compatability
            if (mBoundServiceInterface != null) {
                try {
                    final String clientInterfaceVersion = "1";
                    boolean compatible = mBoundServiceInterface.checkCompatibility(packageName, clientInterfaceVersion);
                    Log.d(TAG, "StartSession my AIDL client version compatible with OSM: " + compatible);
                }catch(Exception e){
                    e.printStackTrace();
                    Log.d(TAG, "StartSession mBoundServiceInterface.error: "+e);
                    mServiceConnected = false;//we have an errors, so set connected to false
                }
            } else {
                mServiceConnected = false;
            }
        }
        //if not connected, try to connect now
        return mServiceConnected || connectToOSMService(context);
    }

    /**
     * Does nothing unless connected. A result of 1 clears emergency mode and passes user, password
     * and domain to the callback, any of which is null if the service omitted it. Any other result
     * enables emergency mode. Either way, the callback then hears the current mode.
     */
    public void getCredential(){
        if (mServiceConnected) { //if the service is connected
            try {
                String fields[] = {IMDUserNameKey, IMDAPasswordKey, IMDADomainKey};
                String param = IMDAUtil.getRequestParamWithCredentialFields(fields);
                String response = mBoundServiceInterface.request(packageName,
                        IMDAUtil.getRequestID(), IMDAUtil.Workflow_initialLogin, param);
                HashMap<String, String> imdaUserCredentials = new HashMap<String, String>();
                int IMDA_Result = IMDAUtil.getCredentialFromResponse(response, fields, imdaUserCredentials);
                if (IMDA_Result == 1 && authenticateAction != null) {
                    isEmergencyModEnable = false;
                    Log.d(TAG, "getCredential.isEmergencyModEnable: " + isEmergencyModEnable);
                    authenticateAction.actionAuthonticate(imdaUserCredentials.get(IMDUserNameKey),
                            imdaUserCredentials.get(IMDAPasswordKey),
                            imdaUserCredentials.get(IMDADomainKey));
                } else {
                    isEmergencyModEnable = true; //emergency mode
                    Log.d(TAG, "getCredential.isEmergencyModEnable: " + isEmergencyModEnable);
                }
                if (authenticateAction != null)
                    authenticateAction.actionEmergencyModeChanged(isEmergencyModEnable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean checkEmergencyMode(){
        return isEmergencyModEnable;
    }

    /**
     * Returns true when not connected. When connected, it returns true only if the service
     * succeeds and userName equals the part of its user value before the first ';' ("user1;x"
     * matches "user1"), or if the service does not succeed while the passed emergency flag is set.
     * A RemoteException or a mismatch gives false.
     */
    public boolean checkCredential(String userName, boolean isEmergencyModEnable ){
        Log.d(TAG, "check Credential IOSMService");
        boolean result = true;
        // Overwrites the stored mode with the caller's value before the request, so
        // checkEmergencyMode reports that value afterwards too.
        this.isEmergencyModEnable = isEmergencyModEnable;
        if (mServiceConnected) { //if the service is connected
            try {
                String fields[] = { IMDUserNameKey, IMDAPasswordKey, IMDADomainKey };
                String param = IMDAUtil.getRequestParamWithCredentialFields(fields);

                String response = mBoundServiceInterface.request(packageName,
                        IMDAUtil.getRequestID(), IMDAUtil.Workflow_initialLogin, param);
                HashMap<String, String> imdaUserCredential = new HashMap<String, String>();

                int IMDA_Result = IMDAUtil.getCredentialFromResponse(response, fields, imdaUserCredential);
                Log.d(TAG, "IMDA_Result: "+IMDA_Result + ", IsEmergencyModEnable: "+this.isEmergencyModEnable);
                if (IMDA_Result==1){
                    if( imdaUserCredential.get( IMDUserNameKey ) != null ) {
                        if( userName.equals( imdaUserCredential.get( IMDUserNameKey ).split(";")[0] ))
                            return true;
                    }
                }else{
                    if(this.isEmergencyModEnable)
                        return true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            result = false;
        }

        return result;
    }

    public void disconnect(){
        if (mServiceConnected) {
            try {
                // The finally block unbinds even if unregistering throws, and the flag is cleared
                // in every case.
                try {
                    mBoundServiceInterface.unregisterCallFromOSM(packageName, mCallback);
                } finally {
                    context.unbindService(mServiceConnection);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "can not disconnect from service");
            }
            mServiceConnected = false;
        }
    }
    /******************Service Binding ***************************************************/
    protected boolean connectToOSMService(Context cntx){

        boolean bound = false;
        Log.d(TAG, "Binding to IOSMService from Thread="+Process.myTid());

        if (mServiceConnected) {
            Log.d(TAG, "Already bound to OSM service");
            return true;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(IMDAUtil.IMDAPkgName, IMDAUtil.IMDAServiceName));
            cntx.startService(intent);
            bound =  cntx.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (bound) {
                Log.d(TAG, "Binding to IOSMService returned true");
            } else {
                Log.d(TAG, "Binding to IOSMService returned false");
            }
        }catch (SecurityException e) {
            Log.e(TAG, "SecurityException: can't bind to  AIDL IOSMService, check permission in Manifest");
        } catch (Exception e) {
            Log.e(TAG, "Exception: unable to start AIDL IOSMService.");
        }

        return bound;
    }

    /**
     * Runs on the main thread when the bind completes. A failed compatibility check is only logged
     * and does not stop registration.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder boundService) {
            mBoundServiceInterface = IOSMService.Stub.asInterface(boundService);
            mServiceConnected = true;

            try {
                final String clientInterfaceVersion = "1";
                boolean compatible = mBoundServiceInterface.checkCompatibility(packageName, clientInterfaceVersion);
                Log.d(TAG, "my AIDL client version compatible with OSM: " + compatible);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            try {
                // Only a registration result of 1 reports the bind to the callback through
                // actionOnBindService.
                int result = mBoundServiceInterface.registerCallFromOSM(packageName, mCallback);
                if (result == 1) {
                    Log.d(TAG, "registerCallFromOSM success");
                    authenticateAction.actionOnBindService();
                } else {
                    Log.d(TAG, "registerCallFromOSM failure");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        public void onServiceDisconnected(ComponentName name) {
            // Leaves mBoundServiceInterface in place; the cleared flag makes requests skip it and
            // makes startSession rebind.
            mServiceConnected = false;
            Log.d(TAG, "onServiceDisconnected: OSM Service Disconnected");
        }

    };

    /**
     * Stub that the service calls back into; it is registered in onServiceConnected and
     * unregistered in disconnect.
     */
    public ICallFromOSMService mCallback = new ICallFromOSMService.Stub(){

        @Override
        public void notificationFromOSM(int eventID, String arguments)
                throws RemoteException {
            Log.d(TAG, "notificationFromOSM on Thread=" +
                    Process.myTid() + " eventId= " + eventID + " param=" + (arguments != null ? arguments : ""));
            // Null arguments become an empty string, whose split yields one empty element, so
            // arg[0] exists for null or empty input. Only the first space-separated token reaches
            // actionRemoveAuthentication.
            String[] arg = (arguments != null ? arguments : "").split(" ");//split on spaces
            // Event IDs other than user logout and device locked are ignored.
            switch (eventID) {
                case IMDAUtil.Event_userLogout:
                    authenticateAction.actionRemoveAuthentication(arg[0]);
                    break;
                case IMDAUtil.Event_deviceLocked:
                    authenticateAction.actionDeviceLocked();
                    break;
            }
        }

        @Override
        public void responseFromOSM(long requestID, int result, String response)
                throws RemoteException {
            // Only logs the response; asynchronous results are not acted on.
            Log.d(TAG, response);
        }
    };
}
