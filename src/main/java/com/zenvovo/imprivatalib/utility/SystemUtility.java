/*
 * Static helpers that read device and application state through Android system services and start
 * common activities such as dialing and email. Each method takes a Context and queries the service
 * it needs at call time. Only the version string is cached, and getCurrentNetworkInfo writes its
 * results into the shared CurrentNetworkInfo instance rather than into a new object.
 */
package com.zenvovo.imprivatalib.utility;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvovo.imprivatalib.CurrentNetworkInfo;

import java.io.File;

@SuppressWarnings("unused")
public class SystemUtility {

    /**
     * Cached version name. It stays null after a failed lookup, so the next call retries.
     */
    private static String version=null;

    /**
     *
     *@return The version name of the application, or "undefined" if it can't be read
     */
    public static String getVersionString(Context context)
    {
        if( version == null ) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionName;
            } catch( Exception e ) {
            }
        }
        return (version == null ) ? "undefined" : version;
    }

    /**
     *
     * @return whether or not the application is debuggable
     */
    public static boolean isDebuggable(Context context) {
        PackageManager manager = context.getPackageManager();
        boolean bRetVal = false;
        try {
            ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), 0);
            // Masks the flags down to the debuggable bit; any nonzero result means the bit was
            // set.
            bRetVal = (appInfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            bRetVal = false;
        }
        return bRetVal;
    }

    /*
     * Determine if the screen is currently on or off:
     */
    static public boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        return isScreenOn;
    }

    public static boolean isKeygaurdOn(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean keygaurdOn = km.inKeyguardRestrictedInputMode();
        return keygaurdOn;
    }

    public static String getMethodName() {
        // Index 0 of the stack trace is this method itself, so index 1 names the method that
        // called getMethodName.
        return new Throwable().fillInStackTrace().getStackTrace()[1].getMethodName();
    }

    public static String getCallingMethodName() {
        // Index 2 skips this method and its direct caller, so it names the caller's caller.
        return new Throwable().fillInStackTrace().getStackTrace()[2].getMethodName();
    }

    public static String getUserCellNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = tm.getLine1Number();

        return number;
    }

    @SuppressWarnings("deprecation")
    public static float getDPI(Context context) {
        // Returns the DisplayMetrics density scale factor relative to the baseline density, not a
        // count of dots per inch.
        float dens = context.getResources().getDisplayMetrics().density;
        return dens;
    }

    /** Returns an intent to dial the number, doesn't actually place the call, and takes a phone number as a string */
    public static Intent getPhoneCallIntent( String number )
    {
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; the user still
        // has to press call.
        String uriStr = "tel:" + number;
        return new Intent(Intent.ACTION_DIAL, Uri.parse(uriStr));
    }

    /** Initiates a phone call based on a phonenumber string */
    public static void startPhoneCall( Context context, String number )
    {
        // Without a SIM in the ready state the call is skipped silently, so nothing tells the
        // caller that it did not start.
        if( isTelephonyEnabled(context) )
            context.startActivity( getPhoneCallIntent(number) );
    }

    /**
     * Launches an email send activity chooser, titled with the given string resource.
     */
    public static void sendEmail(Context context, int subjectTextID, String emailAddress) {
        Intent itSend = new Intent(Intent.ACTION_SEND);
        itSend.setType("plain/text");
        // EXTRA_EMAIL takes an array of recipients, hence the one-element array. The string
        // resource becomes the chooser title, not the message subject.
        itSend.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        context.startActivity(Intent.createChooser(itSend, context.getString( subjectTextID )));
    }

    /**
     * Deletes everything in the application's data directory except "lib".
     */
    public static void clearApplicationData(Context cntx) {
        File cache = cntx.getCacheDir();
        // The cache directory's parent is the app's private data directory.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                // The "lib" entry is left in place; every other top-level entry is removed
                // recursively.
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
                }
            }
        }
    }

    public static boolean isNetworkConnected( Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network, and also when one exists but is not connected.
        return ((activeNetwork != null) && activeNetwork.isConnected());
    }

    /**
     * Mutates and returns the shared CurrentNetworkInfo. When disconnected it records false, the
     * type "null" and an empty SSID.
     */
    public static CurrentNetworkInfo getCurrentNetworkInfo(Context context)
    {
        CurrentNetworkInfo retVal = CurrentNetworkInfo.getInstance();

        String currentnwSSID = "";
        String currentNetworkType = "null";
        boolean connected = false;

        connected = isNetworkConnected( context );

        if( connected ) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                // connected to the internet
                currentNetworkType = activeNetwork.getTypeName();
                // The SSID is looked up only when the active network's type name is "WIFI"; other
                // types keep the empty SSID.
                if (currentNetworkType.equals("WIFI")) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        currentnwSSID = wifiInfo.getSSID();
                    }
                }
            }
        }

        retVal.setConnectionState( connected );
        retVal.setNetworkType( currentNetworkType );
        retVal.setCurrentSSID( currentnwSSID );
        return retVal;
    }
    /**
     * Works depth-first: children are removed before their directory, and the first failing delete
     * stops the walk and returns false. A plain file skips the loop and is deleted directly.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    private static boolean isTelephonyEnabled(Context cntx){
        TelephonyManager tm = (TelephonyManager) cntx.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null){
            // Telephony counts as available only when a SIM is ready. A missing service or any
            // other SIM state gives false.
            if(tm.getSimState() == TelephonyManager.SIM_STATE_READY)
                return true;
        }
        return false;
    }

    public static float getBatteryLevel(Context context) {
        // Registering a null receiver returns the last sticky battery broadcast without
        // registering anything.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1;
        int scale = 1;
        if( batteryIntent != null ) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
        }
        // For example, level 45 of scale 100 gives 45.0. If no broadcast is available, the
        // defaults give -1 / 1 * 100 = -100.
        float batteryPct = level / (float) scale;
        float retVal = batteryPct * 100;
        return retVal;
    }

}
