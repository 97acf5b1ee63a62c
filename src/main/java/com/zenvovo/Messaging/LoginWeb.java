/*
 * Turns a "cortext" deep link into a launch of the main cortext activity in a fresh task, copying
 * the username and either an invite code or a password from the link's query, and then finishes. A
 * password link for a username other than the stored account first resets the application and
 * clears single-session data. Any other scheme, or no data URI, starts nothing and does not
 * finish. The recursive delete helpers are not called from onCreate.
 */
package com.zenvovo.Messaging;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.compatibility.CortextActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class LoginWeb extends CortextActivity {

	private final static String _schemeCortext = "cortext";
	private final static String _UserNameTag = "username";
	private final static String _InviteCodeTag = "icode";
    private final static String _PasswordTag = "password";

	/**
	 * Returns null when the intent carries no data URI or the URI has no scheme.
	 */
	private String _getLaunchScheme(Intent  intent)
	{
		Uri uri = intent.getData(); 
		if (uri != null && uri.getScheme() != null)
				return uri.getScheme();	
		return null;
	}
    
	/**
	 * Returns the first value of the query parameter, so "?username=a&username=b" gives "a"; null
	 * when the intent has no URI or the key is absent.
	 */
	public static String getProvisioningData(Intent intent, String key)
	{
		Uri uri = intent.getData();
        String usernameValue = null;
        if (uri != null)
        {
        	List<String> username = uri.getQueryParameters(key);
        	if (username.size() > 0)
        	{
        		usernameValue = username.get(0);
        	}
			return usernameValue;        
        }
        return null;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
		OnePreference.setPreferencesString(this, "show_screen", "false");

		Intent applicationLaunchIntent = new Intent(this, cortext.class);
		// NEW_TASK with CLEAR_TASK starts the main activity as the root of a cleared task, so the
		// activities stacked before it are finished.
		applicationLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		applicationLaunchIntent.putExtra("FromWeb", true);
		Intent launchIntent = getIntent();
		
		String launchScheme = _getLaunchScheme(launchIntent);
		
		//handle different schemes
		switch (launchScheme == null ? "" : launchScheme)
		{
		    case _schemeCortext:
			{
			    //set intent
				String username  = getProvisioningData(launchIntent, _UserNameTag);
				String inviteCode  = getProvisioningData(launchIntent, _InviteCodeTag);
                String password  = getProvisioningData(launchIntent, _PasswordTag);
                applicationLaunchIntent.putExtra(_UserNameTag, username);

                // An invite code wins; the password is considered only when no invite code is
                // present.
                if (inviteCode != null) {
                    applicationLaunchIntent.putExtra(_InviteCodeTag, inviteCode);
                } else if (password != null) {
                    applicationLaunchIntent.putExtra(_PasswordTag, password);
                    // Reset happens only for a non-null username that differs from the stored
                    // account user name.
                    if (username != null && !username.equals(OnePreference.getPreferencesString(this, "current_account_user_name")))  {
                        ApplicationInterface.resetApplication(false);
                        OnePreference.clearSingleSessionData(this);
                    }
                }

				// All launch extras and the original URI are forwarded as well, so the main
				// activity can read the query itself.
				applicationLaunchIntent.putExtras(launchIntent);
				applicationLaunchIntent.setData(launchIntent.getData());
				
				startActivity(applicationLaunchIntent);
				
				finish();
			    
				break;
			}
		}		
	}
	
	/**
	 * Treats the parent of the cache directory as the app data directory and deletes every entry
	 * in it except "lib".
	 */
	public void clearApplcationLocalData()
	{
		File cache = getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists())
		{
			String[] children = appDir.list();
			for (String s : children)
			{
				if (!s.equals("lib"))
				{
					deleteDir(new File(appDir, s));
				}
			}
		}
	}
	
	/**
	 * Deletes depth-first, stopping at the first child that fails and returning false; a plain
	 * file is simply deleted.
	 */
	public boolean deleteDir(File dir)
	{
		if (dir != null && dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}
		
		return dir.delete();
	}

}
