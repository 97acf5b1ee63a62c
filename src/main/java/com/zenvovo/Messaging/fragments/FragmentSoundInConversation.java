/*
 * A settings screen with four switches: sound and vibration for sent messages and for received
 * messages. getInstance keeps the action bar controller in a static field, and onCreateOptionsMenu
 * later uses it to set the title. onCreateView inflates the layout, and setupToggles links each
 * clickable row to its switch and loads each switch from CortextSound.isEnabled. Every switch
 * reports to one listener. It maps the switch's container id to a setting key, plays a preview
 * when the switch is turned on, and saves the value with CortextSound.setEnabled. The view and
 * controller fields are static, so all instances share them.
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

public class FragmentSoundInConversation extends CortextFragment implements IOneSoundProfile
{	
	private CustomClickableView _messageReceivedSoundLayout;
	private CustomClickableView _messageReceivedVibrateLayout;
	private CustomClickableView _messageSentSoundLayout;
	private CustomClickableView _messageSentVibrateLayout;
	
    /**
     * The length passed to MediaEngine.startVibration when a vibrate switch is turned on as a
     * preview.
     */
    private final static int _forgroundVibration = 200;
	private static ActionBarController _actionBarController;
	private static View _view;	
	
	/**
	 * Gets the instance of this class
	 * 
	 * @param int action bar controller
	 */
	public static FragmentSoundInConversation getInstance(ActionBarController actionBarController){
		// Must run before the menu is built, otherwise onCreateOptionsMenu leaves the title
		// unset.
		_actionBarController = actionBarController;
		return new FragmentSoundInConversation();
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
		// With no container there is nowhere to attach the layout, so nothing is inflated and
		// setupToggles is skipped.
		if (container == null)
		{
			return null;
		}

		// The layout is not attached here because the fragment framework adds the returned view
		// itself.
		_view = inflater.inflate(R.layout.fragment_conversation_alert, container, false);
		setupToggles();
		return _view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Clears the static reference so it does not hold the destroyed view hierarchy.
		_view = null;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked, and the title would not be set.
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
		// Skipped when getInstance was given a null controller.
		if (_actionBarController != null)
		{
			_actionBarController.setTitle(getString(R.string.sounds_inside_conversation_title));
		}
	}
	
	/**
	 * Handling toggle buttons (switch)
	 */
	private CompoundButton.OnCheckedChangeListener _onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			int id = buttonView.getId();
			// The switch cases below are the ids of the containers that hold each Switch, not the
			// Switch ids, so the parent's id is used.
			id = ((ViewGroup) buttonView.getParent()).getId();
			
			String key = null;
			boolean vibrate = false;
			boolean sound = false;
			// Stays -1 unless a case names a specific sound; only Sent_Sound does, with
			// R.raw.message_sent.
			int soundResourceId = -1;
			switch (id)
			{
				case R.id.sounds_toggle_sent_sound:
					key = "Sent_Sound";
					sound = true;
					soundResourceId = R.raw.message_sent;
					break;
					
				case R.id.sounds_toggle_sent_vibrate:
					key = "Sent_Vibrate";
					vibrate = true;
					break;
					
				case R.id.sounds_toggle_received_sound:
					key = "Received_Sound";
					sound = true;
					break;
					
				case R.id.sounds_toggle_received_vibrate:
					key = "Received_Vibrate";
					vibrate = true;
					break;
					
				default:
					return;
			}

			/* Preview the alert when it is switched on, then store the setting */
			if (isChecked)
			{
				if (vibrate)
				{
					MediaEngine.getInstance().startVibration(getActivity(), _forgroundVibration );
				}
				// The received-message preview uses the profile's background sound instead of a
				// fixed resource.
				if (sound && key.equals("Received_Sound")) 
				{
					MediaEngine.getInstance().playSound(getActivity(), CortextSound.getProfileBGSoundResId());
				}
				if (sound && key.equals("Sent_Sound") && soundResourceId != -1)
				{
					MediaEngine.getInstance().playSound(getActivity(), soundResourceId);
				}
			}
			// Logs the new value before it is saved, with the setting key as the log tag.
			Log.v("set " + key, ((Boolean) isChecked).toString());		
			// Saves the value in every case, whether the switch was turned on or off; only the
			// preview depends on isChecked.
			CortextSound.setEnabled(key, isChecked);
		}
	};
	
	/**
	 * Used as the click handler for each row, so a tap anywhere on the row acts as a click on the
	 * view passed in; performClick on a Switch toggles it and fires _onCheckedChangeListener.
	 */
	public CustomClickableView.ViewClickedListener _viewClickedListener = new CustomClickableView.ViewClickedListener()
	{
		@Override
		public void onViewClicked(View view)
		{
			view.performClick();
		}

		@Override
		public void onViewClickded()
		{
			
		}
	};
	
	private void setupToggles()
	{
		// These lookups need _view to be set, which onCreateView does before it calls this method.
		_messageReceivedSoundLayout = (CustomClickableView)_view.findViewById( R.id.message_received_sound_layout );
		_messageReceivedVibrateLayout = (CustomClickableView)_view.findViewById( R.id.message_received_vibrate_layout );
		_messageSentSoundLayout = (CustomClickableView)_view.findViewById( R.id.message_sent_sound_layout );
		_messageSentVibrateLayout = (CustomClickableView)_view.findViewById( R.id.message_sent_vibrate_layout );
		
		// Child 0 of each switch container is the Switch, and it becomes the row's content.
		_messageReceivedSoundLayout.setContent( ((ViewGroup)_view.findViewById( R.id.sounds_toggle_received_sound )).getChildAt( 0 ) );
		_messageReceivedVibrateLayout.setContent( ((ViewGroup)_view.findViewById( R.id.sounds_toggle_received_vibrate )).getChildAt( 0 ) );
		_messageSentSoundLayout.setContent( ((ViewGroup)_view.findViewById( R.id.sounds_toggle_sent_sound )).getChildAt( 0 ) );
		_messageSentVibrateLayout.setContent( ((ViewGroup)_view.findViewById( R.id.sounds_toggle_sent_vibrate )).getChildAt( 0 ) );
		
		_messageReceivedSoundLayout.setViewClickedListener( _viewClickedListener );
		_messageReceivedVibrateLayout.setViewClickedListener( _viewClickedListener );
		_messageSentSoundLayout.setViewClickedListener( _viewClickedListener );
		_messageSentVibrateLayout.setViewClickedListener( _viewClickedListener );
		
		// These keys must match the ones in _onCheckedChangeListener, or the switch would show one
		// setting and save another.
		setupToggleButton(R.id.sounds_toggle_received_sound, CortextSound.isEnabled("Received_Sound"));
		setupToggleButton(R.id.sounds_toggle_received_vibrate, CortextSound.isEnabled("Received_Vibrate"));
		setupToggleButton(R.id.sounds_toggle_sent_sound, CortextSound.isEnabled("Sent_Sound"));
		setupToggleButton(R.id.sounds_toggle_sent_vibrate, CortextSound.isEnabled("Sent_Vibrate"));
	}
	
	/**
	 * setup for each switch (toggle button)
	 * 
	 * @param int switch id
	 * @param boolean value
	 */
	private void setupToggleButton(int id, boolean bEnabled){
		// Requires that the container exists and that its first child is a Switch; otherwise the
		// cast or the call throws.
		ViewGroup container = (ViewGroup)_view.findViewById(id);
		Switch toggleButton = (Switch) container.getChildAt(0);
			
		// The saved state is applied before the listener is attached, so loading it plays no
		// preview and writes nothing back.
		toggleButton.setChecked(bEnabled);
		toggleButton.setOnCheckedChangeListener(_onCheckedChangeListener);
	}
}
