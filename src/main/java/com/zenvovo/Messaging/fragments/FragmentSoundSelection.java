/*
 * A screen for choosing the alert sound from rows of radio buttons, with a nested Urgent variant
 * that offers five urgent alert types. onCreateView inflates the layout named by
 * getDefaultLayoutResId and reads whether the SOUND feature is paid for. It then shows and wires
 * the rows, or hides them all, and checks the button for the profile's current alert type. A tap
 * on a row clears every radio button, checks the one mapped to that row, saves the type with
 * CortextSound.setAlertType, and plays its preview. Urgent changes only the overridable id arrays,
 * mappings and layout, and reuses the base flow.
 */
package com.zenvovo.Messaging.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zenvovo.Messaging.CortextSound;
import com.zenvovo.Messaging.CortextSound.ALERT_TYPE;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore.MonitizedFeature;
import com.zenvovo.Messaging.UI.Utils.MediaEngine;
import com.zenvovo.Messaging.UI.Utils.MediaEngine.StopPlay;
import com.zenvovo.Messaging.fragments.base.CortextFragment;
import com.zenvovo.compatibility.ActionBarController;

public class FragmentSoundSelection extends CortextFragment
{
	private View _view;
	/**
	 * A static field, so it is shared by this class and by Urgent; the latest getInstance of
	 * either sets it.
	 */
	private static ActionBarController _actionBarController;
	
	/**
	 * Protected so that Urgent's mapping can return the first five buttons.
	 */
	protected RadioButton _paid_sound_1;
	protected RadioButton _paid_sound_2;
	protected RadioButton _paid_sound_3;
	protected RadioButton _paid_sound_4;
	protected RadioButton _paid_sound_5;
	private RadioButton _paid_sound_6;
	private RadioButton _paid_sound_7;
	private RadioButton _paid_sound_8;
	private RadioButton _paid_sound_9;
	private RadioButton _paid_sound_10;
	
	/**
	 * Row ids; index i matches index i of custom_alerts_id, the radio button inside that row.
	 */
	private final int[] custom_alerts_root_id = {
			R.id.sounds_alerts_sound_1,
			R.id.sounds_alerts_sound_2,
			R.id.sounds_alerts_sound_3,
			R.id.sounds_alerts_sound_4,
			R.id.sounds_alerts_sound_5,
			R.id.sounds_alerts_sound_6,
			R.id.sounds_alerts_sound_7,
			R.id.sounds_alerts_sound_8,
			R.id.sounds_alerts_sound_9,
			R.id.sounds_alerts_sound_10};
	
	private final int[] custom_alerts_id = {
		R.id.sounds_1,
		R.id.sounds_2,
		R.id.sounds_3,
		R.id.sounds_4,
		R.id.sounds_5,
		R.id.sounds_6,
		R.id.sounds_7,
		R.id.sounds_8,
		R.id.sounds_9,
		R.id.sounds_10};
	
	/**
	 * Overridden by Urgent, so base code reads the id arrays only through these getters and never
	 * through the fields.
	 */
	protected int[] getCustomAltertsRootId()
	{
		return custom_alerts_root_id;
	}
	
	protected int[] getCustomAltertsId()
	{
		return custom_alerts_id;
	}
	
	public static FragmentSoundSelection getInstance(ActionBarController actionBarController)
	{
		_actionBarController = actionBarController;
		return new FragmentSoundSelection();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (container == null)
		{
			return null;
		}
		
		// Falls back to a new controller when none was supplied, so the title can still be set.
		if (_actionBarController == null)
		{
			_actionBarController = ActionBarController.getNewInstance(getActivity());
		}

		_view = inflater.inflate(getDefaultLayoutResId(), container, false);
		// Must be read before _setupAlerts, which uses it to show or hide the rows.
		_bPaidForSelectableSound = PreferencesInfoStore.getInstance().getMonetizationLevel(MonitizedFeature.SOUND);
		
		if (_view != null)
		{
			_setupAlerts( _view  );
		}
		return _view;
	}
	
	protected int getDefaultLayoutResId() 
	{
		return R.layout.fragment_sound_selections_routine_16_9;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Releases the shared simple player when the fragment is destroyed.
		MediaEngine.Simple.getInstance().release();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		if (_actionBarController != null)
		{
			_actionBarController.setTitle(getString(R.string.sounds_label_selections_title));
		}
	}
	
	/**
	 * Stays false until onCreateView reads the monetization level; while false, every row is
	 * hidden.
	 */
	private boolean _bPaidForSelectableSound = false;
	
	private void _setupAlerts(View view)
	{
		// Rows missing from the inflated layout leave their button null, because findViewById
		// returns null; the Urgent layout may lack rows 6 to 10.
		_paid_sound_1 = (RadioButton) view.findViewById(R.id.sounds_1);
		_paid_sound_2 = (RadioButton) view.findViewById(R.id.sounds_2);
		_paid_sound_3 = (RadioButton) view.findViewById(R.id.sounds_3);
		_paid_sound_4 = (RadioButton) view.findViewById(R.id.sounds_4);
		_paid_sound_5 = (RadioButton) view.findViewById(R.id.sounds_5);
		
		_paid_sound_6 = (RadioButton) view.findViewById(R.id.sounds_6);
		_paid_sound_7 = (RadioButton) view.findViewById(R.id.sounds_7);
		_paid_sound_8 = (RadioButton) view.findViewById(R.id.sounds_8);
		_paid_sound_9 = (RadioButton) view.findViewById(R.id.sounds_9);
		_paid_sound_10 = (RadioButton) view.findViewById(R.id.sounds_10);
		
		int[] roots = getCustomAltertsRootId();
		for (int root : roots)
		{
			View uiLine = view.findViewById(root);
			// Skips row ids that are not in the current layout.
			if(uiLine!=null)
			{
				if (_bPaidForSelectableSound)
				{
					uiLine.setVisibility(View.VISIBLE);
					uiLine.setOnClickListener(_alertCheckBoxListener);
				}
				else
				{
					// Unpaid rows are hidden and get no click listener, so the selection cannot
					// change.
					uiLine.setVisibility(View.GONE);
				}
			}
		}
		
		// Checks the button for the current type; for example BELL_CHIMES maps to
		// sounds_alerts_sound_4 and then to _paid_sound_4.
		RadioButton button = mapButtonIdToButton(mapAlertTypeToButtonResId(CortextSound.getProfileAlertType()));
		if (button != null) button.setChecked(true);
	}
	
	/**
	 * Takes a row id, not a radio button id; an unknown id gives null.
	 */
	protected RadioButton mapButtonIdToButton(int id)
	{
		RadioButton button = null;
		
		switch (id)
		{
		case R.id.sounds_alerts_sound_1:
			button =  _paid_sound_1;
			break;
			
		case R.id.sounds_alerts_sound_2:
			button =  _paid_sound_2;
			break;
			
		case R.id.sounds_alerts_sound_3:
			button =  _paid_sound_3;
			break;
			
		case R.id.sounds_alerts_sound_4:
			button =  _paid_sound_4;
			break;
			
		case R.id.sounds_alerts_sound_5:
			button =  _paid_sound_5;
			break;
			
		case R.id.sounds_alerts_sound_6:
			button =  _paid_sound_6;
			break;
			
		case R.id.sounds_alerts_sound_7:
			button =  _paid_sound_7;
			break;
			
		case R.id.sounds_alerts_sound_8:
			button =  _paid_sound_8;
			break;
			
		case R.id.sounds_alerts_sound_9:
			button =  _paid_sound_9;
			break;
			
		case R.id.sounds_alerts_sound_10:
			button =  _paid_sound_10;
			break;
		}
		
		return button;
	}
	
	protected ALERT_TYPE mapButtonIdToAlertType(int id)
	{
		// An unknown row id falls back to ASCENDING_BEEPS.
		ALERT_TYPE type = ALERT_TYPE.ASCENDING_BEEPS;
		
		switch (id)
		{
		case R.id.sounds_alerts_sound_1:
			type = ALERT_TYPE.ASCENDING_BEEPS;
			break;
			
		case R.id.sounds_alerts_sound_2:
			type = ALERT_TYPE.ASCENDING_MUSIC;
			break;
			
		case R.id.sounds_alerts_sound_3:
			type = ALERT_TYPE.BELL_BEEPS;
			break;
			
		case R.id.sounds_alerts_sound_4:
			type = ALERT_TYPE.BELL_CHIMES;
			break;
			
		case R.id.sounds_alerts_sound_5:
			type = ALERT_TYPE.FLOURISH_CHIRP;
			break;
			
		case R.id.sounds_alerts_sound_6:
			type = ALERT_TYPE.HILO_BEEPS;
			break;
			
		case R.id.sounds_alerts_sound_7:
			type = ALERT_TYPE.MUSIC;
			break;
			
		case R.id.sounds_alerts_sound_8:
			type = ALERT_TYPE.SINGLE_BEEPS;
			break;
			
		case R.id.sounds_alerts_sound_9:
			type = ALERT_TYPE.SWISH_BEEPS;
			break;
			
		case R.id.sounds_alerts_sound_10:
			type = ALERT_TYPE.THREE_BEEPS;
			break;
		}
		
		return type;
	}
	
	protected int mapAlertTypeToButtonResId(ALERT_TYPE type)
	{
		// Types not listed, such as the urgent ones, fall back to row 1.
		int id = R.id.sounds_alerts_sound_1;
		
		switch (type)
		{
		case ASCENDING_BEEPS:
			id = R.id.sounds_alerts_sound_1;
			break;
			
		case ASCENDING_MUSIC:
			id = R.id.sounds_alerts_sound_2;
			break;
			
		case BELL_BEEPS:
			id = R.id.sounds_alerts_sound_3;
			break;
			
		case BELL_CHIMES:
			id = R.id.sounds_alerts_sound_4;
			break;
			
		case FLOURISH_CHIRP:
			id = R.id.sounds_alerts_sound_5;
			break;
			
		case HILO_BEEPS:
			id = R.id.sounds_alerts_sound_6;
			break;
			
		case MUSIC:
			id = R.id.sounds_alerts_sound_7;
			break;
			
		case SINGLE_BEEPS:
			id = R.id.sounds_alerts_sound_8;
			break;
			
		case SWISH_BEEPS:
			id = R.id.sounds_alerts_sound_9;
			break;
			
		case THREE_BEEPS:
			id = R.id.sounds_alerts_sound_10;
			break;
		}

		return id;
	}
	
	/**
	 * Every id in getCustomAltertsId must exist in the layout as a RadioButton, or the cast or
	 * setChecked fails.
	 */
	private void uncheckAllAlerts()
	{
		int[] roots =  getCustomAltertsId();
		for (int root : roots)
		{
			View uiLine = _view.findViewById(root);
			RadioButton button = (RadioButton) uiLine;
			button.setChecked(false);
		}
	}
	private View.OnClickListener _alertCheckBoxListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			// The buttons sit in separate rows, so all of them are cleared first to keep a single
			// one checked.
			uncheckAllAlerts();
			// The clicked view is the row, so its id is a root id, which the mapping methods
			// expect.
			int resId = view.getId();
			RadioButton button = mapButtonIdToButton(resId);
			if (button != null)
			{
				ALERT_TYPE type = mapButtonIdToAlertType(resId);
				button.setChecked(true);
				CortextSound.setAlertType(getActivity(), type);

				// A _resourceBG of -1 means the type has no preview sound.
				if (type._resourceBG != -1)
				{
					StopPlay.getInstance().playSound(getActivity(), type._resourceBG);
				}
			}
		}
	};

	/**
	 * Reuses the base screen but limits it to five rows, with urgent alert types and the urgent
	 * layout. getInstance writes the same static controller field as the base class.
	 */
	public static class Urgent extends FragmentSoundSelection
	{
		public static FragmentSoundSelection getInstance(ActionBarController actionBarController) 
		{
			_actionBarController = actionBarController;
			return new FragmentSoundSelection.Urgent();
		}
		
		/**
		 * These fields hide the base arrays of the same name; base code reaches them only through
		 * the overridden getters below.
		 */
		private final int[] custom_alerts_root_id = {
				R.id.sounds_alerts_sound_1,
				R.id.sounds_alerts_sound_2,
				R.id.sounds_alerts_sound_3,
				R.id.sounds_alerts_sound_4,
				R.id.sounds_alerts_sound_5};
		
		private final int[] custom_alerts_id = {
			R.id.sounds_1,
			R.id.sounds_2,
			R.id.sounds_3,
			R.id.sounds_4,
			R.id.sounds_5};
		
		protected int[] getCustomAltertsRootId()
		{
			return custom_alerts_root_id;
		}
		
		protected int[] getCustomAltertsId()
		{
			return custom_alerts_id;
		}
	
		/**
		 * Only rows 1 to 5 map to a button; any other id returns null, so clicks on those rows do
		 * nothing.
		 */
		protected RadioButton mapButtonIdToButton(int id)
		{
			RadioButton button = null;
			
			switch (id)
			{
			case R.id.sounds_alerts_sound_1:
				button =  _paid_sound_1;
				break;
				
			case R.id.sounds_alerts_sound_2:
				button =  _paid_sound_2;
				break;
				
			case R.id.sounds_alerts_sound_3:
				button =  _paid_sound_3;
				break;
				
			case R.id.sounds_alerts_sound_4:
				button =  _paid_sound_4;
				break;
				
			case R.id.sounds_alerts_sound_5:
				button =  _paid_sound_5;
				break;
			}
			
			return button;
		}
		
		protected ALERT_TYPE mapButtonIdToAlertType(int id)
		{
			// An unknown row id falls back to FASTBEEPS.
			ALERT_TYPE type = ALERT_TYPE.FASTBEEPS;
			
			switch (id)
			{
			case R.id.sounds_alerts_sound_1:
				type = ALERT_TYPE.FASTBEEPS;
				break;
				
			case R.id.sounds_alerts_sound_2:
				type = ALERT_TYPE.HILO_FASTBEEPS;
				break;
				
			case R.id.sounds_alerts_sound_3:
				type = ALERT_TYPE.PIERCING_BEEPS;
				break;
				
			case R.id.sounds_alerts_sound_4:
				type = ALERT_TYPE.FAST_PIERCING_BEEPS;
				break;
				
			case R.id.sounds_alerts_sound_5:
				type = ALERT_TYPE.PAGER_SOUND;
				break;
			}
			
			return type;
		}

		protected int mapAlertTypeToButtonResId(ALERT_TYPE type)
		{
			// Non-urgent types are not listed, so they select row 1.
			int id = R.id.sounds_alerts_sound_1;
			
			switch (type)
			{
			case FASTBEEPS:
				id = R.id.sounds_alerts_sound_1;
				break;
				
			case HILO_FASTBEEPS:
				id = R.id.sounds_alerts_sound_2;
				break;
				
			case PIERCING_BEEPS:
				id = R.id.sounds_alerts_sound_3;
				break;
				
			case FAST_PIERCING_BEEPS:
				id = R.id.sounds_alerts_sound_4;
				break;
				
			case PAGER_SOUND:
				id = R.id.sounds_alerts_sound_5;
				break;				

			}

			return id;
		}
		
		/**
		 * Used by the base onCreateView to inflate this variant's layout.
		 */
		protected int getDefaultLayoutResId() 
		{
			return R.layout.fragment_sound_selections_urgent_16_9;
		}
	}
}
