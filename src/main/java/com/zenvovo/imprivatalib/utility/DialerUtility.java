/*
 * Formats phone numbers as they would appear when typed, using the libphonenumber as-you-type
 * formatter for a region held in shared static state. setLocation stores the region and builds a
 * formatter on a background thread, while getFormatter and formatNumber build one on demand if
 * none is ready yet. formatNumber resets and reuses that single formatter for each number.
 */
package com.zenvovo.imprivatalib.utility;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class DialerUtility {

    private static PhoneNumberUtil _phoneUtil;
    private static AsYouTypeFormatter _formatter;
    private static DialerUtility _instance;
    /**
     * Region code passed to the libphonenumber formatter; it is read and written under the class
     * lock.
     */
    private static String _location;

    public static synchronized DialerUtility getInstance()
    {
        if( _instance == null )
            _instance = new DialerUtility();
        return _instance;
    }

    public static void setLocation( String location )
    {
        synchronized( DialerUtility.class ) {
            _location = location;
        }
        // Create the util and formatter in the background when the location is set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                _phoneUtil = PhoneNumberUtil.getInstance();
                AsYouTypeFormatter formatter = getPhoneNumberUtil().getAsYouTypeFormatter( location );
                synchronized( DialerUtility.class ) {
                    // This is a reference check. The formatter is installed only if no later
                    // setLocation call has replaced _location with a different String object while
                    // this thread was working.
                    if( location == _location )
                        _formatter = formatter;
                }
            }
        }).start();
    }

    public static PhoneNumberUtil getPhoneNumberUtil()
    {
        if( _phoneUtil == null )
            synchronized( DialerUtility.class ) {
                _phoneUtil = PhoneNumberUtil.getInstance();
            }
        return _phoneUtil;
    }

    public static synchronized AsYouTypeFormatter getFormatter()
    {
        if( _formatter == null ) {
            _formatter = getPhoneNumberUtil().getAsYouTypeFormatter( _location );
        }
        return _formatter;
    }

    /**
     * Synchronized so that concurrent callers don't interleave input on the one shared formatter.
     * An empty input returns the empty string.
     */
    public static synchronized String formatNumber( String phoneNumber )
    {
        if( _formatter == null )
            _formatter = getPhoneNumberUtil().getAsYouTypeFormatter( _location );
        _formatter.clear();

        //Feed the formatter one character at a time; the last output is the formatted number
        String retVal = "";
        for( int i = 0; i < phoneNumber.length(); i++ ) {
            retVal = _formatter.inputDigitAndRememberPosition( phoneNumber.charAt( i ) );
        }
        return retVal;
    }

}
