/*
 * Entry activity that hands launch handling to LaunchingStateController and ModelInterfaceSystem.
 * onCreate finishes at once when the task is only being brought to front without a FromWeb extra.
 * Otherwise it resets the launch state, runs the startupMainActivity hook and stores the starting
 * intent. onNewIntent stores the new intent and advances the launch state with it. The stored
 * intent reaches parseIntent when the state ends at the inbox, or in onResume once the PIN is
 * accepted or an exit was requested, after which onResume clears it.
 */
package com.zenvovo.compatibility;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.controller.LaunchingStateController;
import com.zenvovo.Messaging.controller.LaunchingStateController.LaunchingState;

public class StartupActivity extends CortextActivity
{
	/**
	 * Snapshot of the controller state taken right after the reset in onCreate.
	 */
	LaunchingState _state;
	
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
	
		Log.d ( "activity-event", "onCreate - StartupActivity" );

		Intent intent = getIntent();

		// A FromWeb extra of true always continues the startup, even when the activity was only
		// brought to front.
		if ( intent.getBooleanExtra("FromWeb", false) == false &&
			( intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT ) != 0 )
		{
			Log.d ( "activity-event", "onCreate - brought to front" );
			// this activity is being brought to the front
			finish();
			return;
		}

		LaunchingStateController.resetToLaunchingModeState();
		_state = LaunchingStateController.getCurrentState();
		
		startupMainActivity ( savedInstanceState );
		// The intent is stored after the startupMainActivity hook has run.
		setStartingIntent ( intent );
	}

	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		Log.d ( "activity-event", "onNewIntent - StartupActivity" );

		setStartingIntent ( intent );
		
		// The intent is read back from ModelInterfaceSystem, so a launch from history passes null
		// here.
		determineLaunchState ( ModelInterfaceSystem.getApplicationStartupIntent() );
	}
	
	private void setStartingIntent ( Intent intent )
	{
		// Launches from history store null, so an old intent is not handled again.
		if ( ( intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY ) != 0 )
		{
			Log.d ( "activity-event", "determineLaunchState - called from history" );
			// launched from history, discard the startup intent
			ModelInterfaceSystem.setApplicationStartupIntent(null);
		}
		else
		{
			ModelInterfaceSystem.setApplicationStartupIntent(intent);
		}
	}
	
	public void determineLaunchState ( Intent intent )
	{
		Log.d ( "activity-event", "isPinLockRequired - " + OnePreference.getPreferencesBoolean ( "account_recovery" ) );
		Log.d ( "activity-event", "isPinAccepted - " + String.valueOf( ModelInterfaceSystem.isPinAccepted() ) );
		
	    // The focus flag is cleared first and set again only when the state ends at the inbox.
	    ModelInterfaceSystem.setCortextInfocus(false);
        LaunchingState nextState = LaunchingStateController.getCurrentState().nextState(this, intent);
		if ( nextState == LaunchingState.CHECK_PIN_POLICY_STATE )
		{
			// A PIN policy check is advanced once more at once, this time without the intent.
			nextState.nextState(this);
		}
		
		// The controller's current state is checked rather than nextState, because the calls above
		// may have moved it on.
		if ( LaunchingStateController.getCurrentState() == LaunchingState.INBOX_CONVERSATION_STATE )
		{
	    	ModelInterfaceSystem.setCortextInfocus(true);
	        parseIntent ( intent );
		}
	}

	/**
	 * Handles the intent the application was started with.
	 * Does nothing by default; subclasses override it.
	 */
    public void parseIntent ( Intent intent )
    {
    	//Do nothing
    }
    
	public void onResume ()
	{
		super.onResume();
		
		// The pending exit request is reset and the stored intent is passed to parseIntent,
		// possibly as null, then cleared so later resumes skip it.
		if ( ModelInterfaceSystem.isPinAccepted() == true || ModelInterfaceSystem.isExitingToCortext() )
		{
			ModelInterfaceSystem.requestExitToCortext(false);
	        parseIntent ( ModelInterfaceSystem.getApplicationStartupIntent() );
	        ModelInterfaceSystem.setApplicationStartupIntent(null);
		}
	}
	
	/**
	 * Hook called from onCreate before the starting intent is stored; does nothing by default.
	 */
	public void startupMainActivity ( Bundle savedInstanceState )
	{
		// do nothing here
	}
}
