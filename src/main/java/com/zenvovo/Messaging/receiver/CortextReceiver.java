/*
 * Reacts to system screen broadcasts. On user unlock it tells the application interface the screen
 * was unlocked, on screen-off it finishes the current activity, and on screen-on it does nothing.
 */
package com.zenvovo.Messaging.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;

public class CortextReceiver extends BroadcastReceiver
{
	static boolean _screenOn;
	@Override
	public void onReceive(Context aContext, Intent anIntent)
	{
		String aAction = anIntent.getAction();
		
		Log.d("CortextReceiver","Action:" + aAction);
		
		if (Intent.ACTION_USER_PRESENT.equals(aAction))
		{
			// The unlock notice is sent only while some activity is registered as the current
			// context.
			if (ModelInterfaceSystem.getCurrentContext() != null)
			{
				ApplicationInterface.screenUnlocked();
			}
		}
		else if (Intent.ACTION_SCREEN_ON.equals(aAction))
		{
			// nothing to do when the screen turns on
		}
		else if (Intent.ACTION_SCREEN_OFF.equals(aAction))
		{
			// finish application.
			if (ModelInterfaceSystem.getCurrentContext() != null && 
				ModelInterfaceSystem.getOsmSession().startSession())
			{
				// Finishing runs only when a current context exists and startSession returns true;
				// any exception is caught and printed rather than thrown from onReceive.
				try
				{
					ModelInterfaceSystem.getCurrentContext().finish();
					Log.d("CortextReceiver","finish application");
				}
				catch(Exception anE)
				{
					anE.printStackTrace();
				}
			}
		}
	}
}
