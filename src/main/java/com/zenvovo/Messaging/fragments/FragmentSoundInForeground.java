/*
 * The foreground alert settings screen, with one switch for sound and one for vibration.
 * getInstance saves the action bar controller in a static field, and onCreateOptionsMenu uses it
 * for the title. onCreateView inflates the layout and calls setupToggles, which links each
 * clickable row to its Switch and loads each switch from CortextSound.isEnabled. When a switch
 * changes, its container id selects the setting key. Turning a switch on plays a preview, and
 * every change is saved through CortextSound.setEnabled.
 */
package com.zenvovo.Messaging.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zenvovo.Messaging.CortextSound;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.IOneSoundProfile;
import com.zenvovo.Messaging.UI.Utils.MediaEngine;
import com.zenvovo.Messaging.UI.View.CustomClickableView;
import com.zenvovo.Messaging.fragments.base.CortextFragment;
import com.zenvovo.compatibility.ActionBarController;

public class FragmentSoundInForeground extends CortextFragment implements IOneSoundProfile
{
    /**
     * The value passed to MediaEngine.startVibration for the preview when vibration is turned on.
     */
    private final static int _forgroundVibration = 200;
	private static ActionBarController _actionBarController;
	private static View _view;	
	
	/**
	 * Gets the instance of this class
	 * 
	 * @param int action bar controller
	 */
	public static FragmentSoundInForeground getInstance(ActionBarController actionBarController){
		// Must be set before the menu is created, otherwise onCreateOptionsMenu leaves the title
		// unset.
		_actionBarController = actionBarController;
		return new FragmentSoundInForeground();
	}
	
	/**
	 * Returns view to be created
	 * 
	 * @param LayoutInflater inflater
	 * @param ViewGroup container
	 * @param Bundle savedInstanceState
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A null container means there is no UI to build, so setupToggles does not run.
		if (container == null)
		{
			return null;
		}

		// Not attached to the container here; the fragment framework attaches the returned view.
		_view = inflater.inflate(R.layout.fragment_foreground_alert, container, false);
        setupToggles();
        return _view;
    }

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Drops the static reference so the destroyed views are not kept alive.
		_view = null;
	}
	
	/**
	 * Enables the options menu
	 * 
	 * @param Bundle savedInstanceState
	 */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu runs and sets the title.
        setHasOptionsMenu(true);
    }
	
	/**
	 * Creates options menu
	 * 
	 * @param Menu menu
	 * @param MenuInflater inflater
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// The title is left as it is when no controller was supplied.
		if (_actionBarController != null)
		{
			_actionBarController.setTitle(getString(R.string.sounds_foreground_title));
		}
	}
	
	/**
	 * Handling toggle buttons (switch)
	 */
	private CompoundButton.OnCheckedChangeListener _onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			// The cases are the ids of the containers around each Switch, so the parent id is
			// used.
			int id = ((ViewGroup) buttonView.getParent()).getId();
			String key = null;
			boolean vibrate = false;
			boolean sound = false;
			
			switch (id)
			{
				case R.id.sounds_toggle_foreground_sound:
					key = "Sound_Enable";
					sound = true;
					break;
					
				case R.id.sounds_toggle_foreground_vibrate:
					key = "Vibrate_Enable";
					vibrate = true;
					break;
					
				default:
					// Ignores any switch this screen does not handle, so nothing is saved.
					return;
			}

			/* Preview the alert when it is switched on, then store the setting */
			if (isChecked)
			{
				if (vibrate)
				{
					MediaEngine.getInstance().startVibration(getActivity(), _forgroundVibration );
				}
				// The sound preview plays the profile's background sound.
				if (sound) MediaEngine.getInstance().playSound(getActivity(), CortextSound.getProfileBGSoundResId());
			}
			Log.d("set " + key, ((Boolean) isChecked).toString());
			// Saves both on and off values; only the preview depends on isChecked.
			CortextSound.setEnabled(key, isChecked);
		}
	};
	
	public CustomClickableView.ViewClickedListener _viewClickedListener = new CustomClickableView.ViewClickedListener()
	{
		@Override
		public void onViewClicked(View view)
		{
			// A tap on a row is re-dispatched to the view given; performClick on a Switch toggles
			// it and triggers _onCheckedChangeListener.
			view.performClick();
		}

		@Override
		public void onViewClickded()
		{
			
		}
	};
	
	private void setupToggles()
	{
		// Each row lookup depends on _view, which onCreateView sets before this runs.
		CustomClickableView messageForegroundSoundLayout = (CustomClickableView)_view.findViewById( R.id.message_foreground_sound_layout );
		CustomClickableView messageForegroundVibrateLayout = (CustomClickableView)_view.findViewById( R.id.message_foreground_vibrate_layout );
		
		// The first child of each switch container is the Switch that the row wraps.
		messageForegroundSoundLayout.setContent( ((ViewGroup)_view.findViewById( R.id.sounds_toggle_foreground_sound )).getChildAt( 0 ) );
		messageForegroundVibrateLayout.setContent( ((ViewGroup)_view.findViewById( R.id.sounds_toggle_foreground_vibrate )).getChildAt( 0 ) );
		
		messageForegroundSoundLayout.setViewClickedListener( _viewClickedListener );
		messageForegroundVibrateLayout.setViewClickedListener( _viewClickedListener );
		
		// The keys here must be the same strings the listener saves under.
		setupToggleButton(R.id.sounds_toggle_foreground_sound, CortextSound.isEnabled("Sound_Enable"));
		setupToggleButton(R.id.sounds_toggle_foreground_vibrate, CortextSound.isEnabled("Vibrate_Enable"));
	}
	
	/**
	 * setup for each switch (toggle button)
	 * 
	 * @param int switch id
	 * @param boolean value
	 */
	private void setupToggleButton(int id, boolean bEnabled){
		// The container must exist and its child 0 must be a Switch, or this throws.
		ViewGroup container = (ViewGroup)_view.findViewById(id);
		Switch toggleButton = (Switch) container.getChildAt(0);
			
		// The checked state is set before the listener is attached, so restoring it does not play
		// a preview or save again.
		toggleButton.setChecked(bEnabled);
		toggleButton.setOnCheckedChangeListener(_onCheckedChangeListener);
	}
}
