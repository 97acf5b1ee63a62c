/*
 * Subclasses BaseLogger with no label override and adds static d and v shortcuts that forward to
 * DefaultLogger's debug and verbose calls.
 */
package com.zenvovo.Messaging.UI.Model;

public class Log extends BaseLogger {

    @Override
    protected String getKLogLabelOverride() { return null; }

    //! aliases

    public static void d(String theTag, String theMsg){
        DefaultLogger.DebugLog(theTag, theMsg);
    }

    public static void v(String theTag, String theMsg){
        DefaultLogger.VerboseLog(theTag, theMsg);
    }

}
