/*
 * Shared constants and JSON helpers for requests to and responses from the IMDA service. It holds
 * result codes, event and workflow IDs with exclusive bounds, the service's component names, and a
 * counter for request IDs. Requests carry either a credential_fields array or a credential_values
 * object. Responses are read for an integer result and optional credential_values.
 */
package com.zenvovo.onesignmobile;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMDAUtil {
    /**
     * Result codes as returned in a response's "result" field. OsmClient compares against the
     * literal 1 for Success.
     */
    public static final int Failure = -1;
    public static final int Wait = 0;
    public static final int Success = 1;

    public static final int canceled_by_user = 2;

    /**
     * The bound values are sentinels, not events: isValidEvent accepts only IDs strictly between
     * them, here 101 and 102.
     */
    public static final int Event_lowBound = 100;
    public static final int Event_userLogout = 101;
    public static final int Event_deviceLocked = 102;
    public static final int Event_highBound = 103;

    /**
     * These bounds are exclusive in the same way, so valid workflows are 1 through 5.
     */
    public static final int Workflow_lowBound = 0;
    public static final int Workflow_initialLogin = 1;
    public static final int Workflow_reAuthenticate = 2;
    public static final int Workflow_witnessAuthenticate = 3;
    public static final int Workflow_highSecurity = 4;
    public static final int Workflow_changePassword = 5;
    public static final int Workflow_highBound = 6;

    public static final String IMDAPkgName = "com.zenvovo.imda";
    public static final String IMDAServiceName = "com.zenvovo.imda.IMDAService";

    /**
     * Post-increment hands out 1 on the first call, then 2, and so on.
     */
    public static int requestID = 1;

    public static int getRequestID() {
        return requestID++;
    }

    /**
     * Returns the response's result and copies into userCredential only those requested keys that
     * appear in credential_values. A JSON error is logged, and the method returns whatever result
     * was read before it, or -1 if parsing failed first.
     */
    public static int getCredentialFromResponse(String response, String[] credentialFields, HashMap<String, String> userCredential) {
        int result = -1;
        try {
            JSONObject jsonResponse =  new JSONObject(response);
            Object resultObj =  jsonResponse.get("result");
            result = (Integer)resultObj;

            JSONObject jsonCredentialValues = (JSONObject)jsonResponse.get("credential_values");
            int index = credentialFields.length;
            // Walks the field names from last to first; absent keys are simply left out of the
            // map.
            while(index-- > 0) {
                String key = credentialFields[index];
                if ( jsonCredentialValues.has(key)) {
                    String value = jsonCredentialValues.getString(key);
                    userCredential.put(key, value);
                }
            }
        }
        catch(JSONException e) {
            Log.d("IMDAUtil", e.getMessage(), e);
        }
        return result;
    }

    public static String getRequestParamWithCredentialFields(String[] credentialFields) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("credential_fields", new JSONArray(credentialFields));
        }
        catch(JSONException e) {
            Log.d("IMDAUtil", e.getMessage(), e);
        }
        return jsonRequest.toString();
    }

    public static String  getRequestParamWithCredentialMap( HashMap<String, String> credentials ) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put( "credential_values", new JSONObject(credentials) );
        }
        catch(JSONException e) {
            Log.d("IMDAUtil", e.getMessage(), e);
        }
        return jsonRequest.toString();
    }

    public static int getResultFromResponse( String response ) {
        // Stays Failure if the response isn't valid JSON or lacks a result.
        int result = IMDAUtil.Failure;
        try {
            JSONObject jsonResponse = new JSONObject( response );
            Object resultObj = jsonResponse.get("result");
            result = (Integer)resultObj;
        } catch(JSONException e ) {
            Log.d( "IMDAUtil", e.getMessage(), e);
        }
        return result;
    }

    public static boolean isValidEvent(int eventID) {
        if ( IMDAUtil.Event_lowBound < eventID && eventID < IMDAUtil.Event_highBound )
            return true;
        return false;
    }

    public static boolean isValidWorkflow(int workflowID) {
        if ( IMDAUtil.Workflow_lowBound < workflowID && workflowID < IMDAUtil.Workflow_highBound )
            return true;
        return false;
    }
}
