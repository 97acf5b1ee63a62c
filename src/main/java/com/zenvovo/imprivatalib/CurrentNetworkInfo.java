/*
 * Keeps one shared snapshot of network state: a connected flag, a network type string and the
 * current SSID. It is created lazily by the synchronized getInstance; callers write the fields
 * through the setters and read them back, with no checks or change notices.
 */
package com.zenvovo.imprivatalib;

public class CurrentNetworkInfo {

    private static CurrentNetworkInfo sInstance;

    private boolean
        connectionState = false;

    /**
     * networkType starts as the four-letter text "null", not a null reference, so callers
     * comparing against null won't match the initial value.
     */
    private String
        networkType = "null"
        ,currentSSID = "";

    private CurrentNetworkInfo(){}

    public static synchronized CurrentNetworkInfo getInstance(){

        if( sInstance == null )
            sInstance = new CurrentNetworkInfo();

        return sInstance;
    }

    public void setConnectionState( boolean connectionState ){ this.connectionState = connectionState; }
    public void setNetworkType( String type ){ this.networkType = type; }
    public void setCurrentSSID( String ssid ){ this.currentSSID = ssid; }

    public boolean getConnectionState(){ return this.connectionState; }
    public String getNetworkType(){ return this.networkType; }
    public String getCurrentSSID(){ return this.currentSSID; }
}
