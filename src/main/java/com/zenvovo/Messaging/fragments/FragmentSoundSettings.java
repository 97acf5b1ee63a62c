/*
 * Shows and edits the alert settings of one sound profile: routine by default, or urgent through
 * the nested Urgent subclass. onCreateView inflates the layout, picks the notification channel id
 * from the title resource and hands the profile to CortextSound. Each onResume then binds the
 * rows, applies visibility, loads the switch states and fills the repeat spinners, in that order
 * because later steps read fields that earlier ones set. Switch, seek bar and spinner listeners
 * write changes back through CortextSound, OnePreference or the profile. Row taps open either the
 * system channel settings or a sub-fragment in the sound container.
 */
package com.zenvovo.Messaging.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.zenvovo.Messaging.CortextSound;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.object.IOneSoundProfile;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.Model.object.OneSoundProfile;
import com.zenvovo.Messaging.UI.Utils.MediaEngine;
import com.zenvovo.Messaging.UI.View.CustomClickableView;
import com.zenvovo.Messaging.fragments.base.CortextFragment;
import com.zenvovo.compatibility.ActionBarController;

//-------------------------------------- Setting Panel
public class FragmentSoundSettings extends CortextFragment
        implements IOneSoundProfile, View.OnClickListener{
    /**
     * Legacy toggle block; setOptionsVisibilty shows it only below Android O.
     */
    private View _oldSoundSettings;
    private LinearLayout _conversationRoot;
    /**
     * Row wrappers bound in findClickableView; setContent gives each one the view it controls.
     */
    private CustomClickableView _vibrateRoot, _alertRoot, _repeatRoot, _repeatRoot_time, _repeatRoot_freq, _silentOverrideRoot, _notificationRedirect;
    private View _soundOSRoot;
    private LinearLayout _foregroundRoot;
    private RelativeLayout _soundRoot;
    private View _allSoundRoot;
    private View _view;
    private Spinner _repeatSpinner;
    private Spinner _frequencySpinner;
    /**
     * These four tables are static, so they are loaded from resources once and then shared by
     * routine and urgent instances. Each lookup array is matched index by index with its label
     * array.
     */
    private static String[] repeatValues;
    private static int[] repetitionLookup;
    private static String[] frequencyValues;
    private static int[] periodLookup;
    private SeekBar _silentOverrideVolume;
    /**
     * Read from the monetization level in onCreateView; when false, the whole silent-override
     * block is hidden.
     */
    private boolean _bPaidForSilentOverride = false;
    protected LinearLayout _insideConversationLayout;
    /**
     * Vibration amount passed to MediaEngine when the vibrate switch is turned on.
     */
    private static final int _forgroundVibration = 200;
    /**
     * Stays null unless the title resource is the routine or the urgent string.
     */
    private String currentChannelId;
    /**
     * Static, so one controller is shared by every instance of this fragment and its subclass, and
     * by the sub-fragments it opens.
     */
    protected static ActionBarController _actionBarController;

    /**
     * Sets the shared static controller, which affects all instances.
     */
    public void setActionBarController(ActionBarController actionBarController) {
        _actionBarController = actionBarController;
    }

    //-----------------------------------------------------------------------------------------
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is inflated.
        if (null == container) {
            return null;
        }

        // Creates a controller only when none was injected through setActionBarController.
        if (_actionBarController == null) {
            _actionBarController = ActionBarController.getNewInstance(getActivity());
        }

        // Inflate the layout, but don't attach it to the container
        _view = inflater.inflate(R.layout.fragment_sound_settings_16_9, container, false);

        // The monetization level for SILENT_OVERRIDE decides whether the silent-override section
        // is shown at all.
        _bPaidForSilentOverride = PreferencesInfoStore.getInstance().getMonetizationLevel(
                PreferencesInfoStore.MonitizedFeature.SILENT_OVERRIDE);
        ((TextView) _view.findViewById(R.id.sound_setting_title)).setText(this.getLayoutTitleResId());
        _view.findViewById(R.id.silent_override_linear_layout).setVisibility(_bPaidForSilentOverride ? View.VISIBLE : View.GONE);

        _allSoundRoot = (View) _view.findViewById(R.id.all_sound_root);

        // The channel id depends on which title the class reports, so the Urgent subclass gets
        // "UrgentID" without an override of its own.
        if (this.getLayoutTitleResId() == R.string.sound_setting_title_routine) {
            currentChannelId = "RoutineID";
        } else if (this.getLayoutTitleResId() == R.string.sound_setting_title_urgent) {
            currentChannelId = "UrgentID";
        }

        // The profile is handed to CortextSound here, before onResume reads switch states through
        // CortextSound.isEnabled.
        CortextSound.useSoundProfile(getSoundProfile());

        return _view;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not run and the page title would not be
        // set.
        setHasOptionsMenu(true);
    }

    //-----------------------------------------------------------------------------------------
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (_actionBarController != null) {
            // Sets the same "sounds" page title for both the routine and the urgent variant.
            _actionBarController.setTitle( this.getString(R.string.page_sounds) );
        }
    }


    //==========================================================================================
    private void setupClickableView() {
        // The order matters: setContent and setListener both use the fields that findClickableView
        // assigns.
        findClickableView();
        setContent();
        setListener();
    }

    /**
     * Looks up views fresh on each call, because onResume calls this every time the fragment
     * resumes.
     */
    private void findClickableView() {
        _vibrateRoot = (CustomClickableView) _view.findViewById(R.id.vibrate_linear_layout);
        _alertRoot = (CustomClickableView) _view.findViewById(R.id.alert_linear_layout);
        _notificationRedirect = (CustomClickableView) _view.findViewById(R.id.sound_os_linear_layout);
        _oldSoundSettings = (View)_view.findViewById(R.id.sounds_root_toggles);
        _soundOSRoot = (View)_view.findViewById(R.id.sound_os_root);
        _soundRoot =  (RelativeLayout)_view.findViewById(R.id.sound_details);
        _conversationRoot =  (LinearLayout)_view.findViewById(R.id.alert_conversation);
        _foregroundRoot =  (LinearLayout)_view.findViewById(R.id.alert_foreground);
        _repeatRoot = (CustomClickableView) _view.findViewById(R.id.repeat_linear_layout);
        _repeatRoot_time = (CustomClickableView) _view.findViewById(R.id.repeat_root_time);
        _repeatRoot_freq = (CustomClickableView) _view.findViewById(R.id.repeat_root_freq);
        _silentOverrideRoot = (CustomClickableView) _view.findViewById(R.id.silent_override_click);
        _silentOverrideVolume = (SeekBar) _view.findViewById(R.id.silent_override_seekbar);
    }

    //------------------------------------------------------------------------------------------
    private void setContent() {
        // Each toggle wrapper gets the first child of its container, which setupToggleButton later
        // casts to a Switch.
        _vibrateRoot.setContent(((ViewGroup) _view.findViewById(R.id.sounds_toggle_vibration)).getChildAt(0));
        _alertRoot.setContent(((ViewGroup) _view.findViewById(R.id.sounds_toggle_alert)).getChildAt(0));
        _repeatRoot.setContent(((ViewGroup) _view.findViewById(R.id.repeat_toggle_alert)).getChildAt(0));
        _repeatRoot_time.setContent(_view.findViewById(R.id.sounds_chooser_number_of_repetitions));
        _repeatRoot_freq.setContent(_view.findViewById(R.id.sounds_chooser_frequency));
        _silentOverrideRoot.setContent(((ViewGroup) _view.findViewById(R.id.silent_override_toggle)).getChildAt(0));

        ((TextView)_view.findViewById(R.id.settings_account_sound_profile)).setText(CortextSound.getProfileAlertType().toName(getActivity()));
    }

    /**
     * Toggle rows use _viewClickedListener, while navigation rows go to onClick.
     */
    private void setListener() {
        _vibrateRoot.setViewClickedListener(_viewClickedListener);
        _alertRoot.setViewClickedListener(_viewClickedListener);
        _notificationRedirect.setOnClickListener(this);
        _soundRoot.setOnClickListener(this);
        _conversationRoot.setOnClickListener(this);
        _foregroundRoot.setOnClickListener(this);
        _repeatRoot.setViewClickedListener(_viewClickedListener);
        _repeatRoot_time.setViewClickedListener(_viewClickedListener);
        _repeatRoot_freq.setViewClickedListener(_viewClickedListener);
        _silentOverrideRoot.setViewClickedListener(_viewClickedListener);
        _silentOverrideVolume.setOnSeekBarChangeListener(_onSilentVolumeChangeListener);
    }

    //------------------------------------------------------------------------------------------
    protected void setupPanelVisibility() {
        // Same view as _conversationRoot, looked up again by its id.
        _insideConversationLayout = (LinearLayout) _view.findViewById(R.id.alert_conversation);

        // Options are forced visible from Android O up, whatever "Sound_Enable" holds; below O
        // they follow that setting.
        setOptionsVisibilty(CortextSound.isEnabled("Sound_Enable") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        setRepeatVisibilty(CortextSound.isEnabled("Sound_Repeat_Enabled"));
    }

    //------------------------------------------------------------------------------------------
    private void setupSpinner (){
        // The tables are loaded only while null, so a second instance or a later resume reuses
        // them.
        if (repeatValues == null) {
            repeatValues = getResources().getStringArray(R.array.sounds_number_of_repetitions);
        }
        if (repetitionLookup == null) {
            repetitionLookup = getResources().getIntArray(R.array.sounds_number_of_repetitions_int);
        }
        if (frequencyValues == null) {
            frequencyValues = getResources().getStringArray(R.array.sounds_frequency);
        }
        if (periodLookup == null) {
            periodLookup = getResources().getIntArray(R.array.sounds_frequency_sec);
        }
        _repeatSpinner = (Spinner) _view.findViewById(R.id.sounds_chooser_number_of_repetitions);
        _frequencySpinner = (Spinner) _view.findViewById(R.id.sounds_chooser_frequency);

        // Each spinner's adapter keeps a reference to the spinner, so the drop-down can highlight
        // the current selection.
        _repeatSpinner
                .setAdapter(new CustomSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, repeatValues,
                        _repeatSpinner));

        _frequencySpinner
                .setAdapter(new CustomSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, frequencyValues,
                        _frequencySpinner));
    }

    //------------------------------------------------------------------------------------------
    private void resetToggleButton (int buttonId){
        // Detaching the listener lets the switch be changed in code without writing settings back.
        Switch switchButton = ((Switch) ((ViewGroup) _view.findViewById(buttonId))
                .getChildAt(0));
        switch (buttonId) {
            case R.id.sounds_toggle_alert:
            case R.id.sounds_toggle_vibration:
            case R.id.silent_override_toggle:
            case R.id.repeat_toggle_alert:
                switchButton.setOnCheckedChangeListener(null);
                break;

        }
    }

    //------------------------------------------------------------------------------------------
    private void resetToggles(){
        // Clears the listeners on all four switches.
        resetToggleButton(R.id.sounds_toggle_alert);
        resetToggleButton(R.id.sounds_toggle_vibration);
        resetToggleButton(R.id.silent_override_toggle);
        resetToggleButton(R.id.repeat_toggle_alert);
    }

    //------------------------------------------------------------------------------------------
    private void setupToggleButton (int buttonId, boolean defaultValue){
        // setChecked runs before the listener is attached, so loading a stored value never
        // triggers a write.
        Switch switchButton = ((Switch) ((ViewGroup) _view.findViewById(buttonId))
                .getChildAt(0));
        switchButton.setChecked(defaultValue);

        switch (buttonId) {
            case R.id.sounds_toggle_alert:
            case R.id.sounds_toggle_vibration:
                switchButton.setOnCheckedChangeListener(_onCheckedChangeListener);
                break;
            case R.id.repeat_toggle_alert:
                switchButton.setOnCheckedChangeListener(_onCheckedChangeListener);
                break;
            // Silent override is not wired here; _setupSilentOverrideToggle attaches its own
            // listener instead.
            case R.id.silent_override_toggle:
                break;
        }
    }

    //------------------------------------------------------------------------------------------
    private void setupToggles() {
        // Alert, vibration and repeat switches read CortextSound; silent override reads
        // OnePreference through its own method.
        setupToggleButton( R.id.sounds_toggle_alert, CortextSound.isEnabled("Sound_Enable"));
        setupToggleButton( R.id.sounds_toggle_vibration, CortextSound.isEnabled("Vibrate_Enable"));
        _setupSilentOverrideToggle();
        setupToggleButton( R.id.repeat_toggle_alert, CortextSound.isEnabled("Sound_Repeat_Enabled"));
    }

    //------------------------------------------------------------------------------------------
    private void _setupSilentOverrideToggle(){
        // The key pair depends on isUrgent, so routine and urgent profiles store separate enabled
        // flags and volume levels.
        Switch switchButton = ((Switch) ((ViewGroup) _view.findViewById(R.id.silent_override_toggle)).getChildAt(0));

        String enabledKey = this.isUrgent() ? "LKJH123FDSAhsh334510" : "LKJH123FDSAhsh33459";
        String volumeKey = this.isUrgent() ? "LKJH123FDSAhsh334512" : "LKJH123FDSAhsh334511";

        // setChecked runs before the listener is attached, so loading the stored state neither
        // writes it back nor requests the notification policy permission.
        switchButton.setChecked(OnePreference.getPreferencesBoolean(this.getActivity(), enabledKey, false));
        switchButton.setOnCheckedChangeListener(_onSilentChangeListener);
        // The volume row's visibility follows the stored flag directly, because no listener fires
        // during the load above.
        this.setSilentVolumeVisibility(OnePreference.getPreferencesBoolean(this.getActivity(), enabledKey, false));
        // Setting the progress after the seek bar listener is attached writes the same value back
        // under the volume key.
        _silentOverrideVolume.setProgress(OnePreference.getPreferencesInteger(this.getActivity(), volumeKey));

    }

    /**
     * Routine profile singleton; Urgent overrides this to return its own profile.
     */
    protected OneSoundProfile getSoundProfile() {
        return OneSoundProfile.getInstance();
    }

    /**
     * Chooses which preference keys the silent-override handlers use.
     */
    protected Boolean isUrgent() {
        return false;
    }

    //------------------------------------------------------------------------------------------
    private void setupRepeatingAlerts(){
        // Scans from the end for the last table entry that is not above the current value. With
        // repetitionLookup {1,3,5} and a current value of 4, it checks 5, then 3, and stops at
        // index 1. If every entry is larger, the loop ends at index 0. The table must not be
        // empty, since index 0 is read afterwards.
        int currentRepetition = this.getSoundProfile().getRepetition();
        int selectedIndex = FragmentSoundSettings.repetitionLookup.length;
        while (selectedIndex > 0) {
            if (FragmentSoundSettings.repetitionLookup[--selectedIndex] <= currentRepetition) break;
        }

        _repeatSpinner.setSelection(selectedIndex);

        // Writes the table value back, so the profile always holds a value from the table. In the
        // example above, 4 becomes 3.
        this.getSoundProfile().setRepetition(FragmentSoundSettings.repetitionLookup[selectedIndex]);

        // Same snapping for the period, against periodLookup.
        int currentFrequency = this.getSoundProfile().getPeriod();

        selectedIndex = FragmentSoundSettings.periodLookup.length;
        while (selectedIndex > 0) {
            if (FragmentSoundSettings.periodLookup[--selectedIndex] <= currentFrequency) break;
        }
        _frequencySpinner.setSelection(selectedIndex);
        this.getSoundProfile().setPeriod(FragmentSoundSettings.periodLookup[selectedIndex]);
        // Listeners are attached after setSelection, and reattached on each call.
        _repeatSpinner.setOnItemSelectedListener(_onChooserClickedListener);
        _frequencySpinner.setOnItemSelectedListener(_onChooserClickedListener);
    }


    //==========================================================================
    // CALL BACKS
    public CustomClickableView.ViewClickedListener _viewClickedListener = new CustomClickableView.ViewClickedListener() {
        @Override
        public void onViewClickded() {}
        @Override
        public void onViewClicked(View view) {view.performClick();}
    };

    //------------------------------------------------------------------------------------------
    private CompoundButton.OnCheckedChangeListener _onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String action;
            boolean bAllowVibration = false;
            // The switch's parent id tells which setting changed; any other switch is ignored.
            switch (((ViewGroup) buttonView.getParent()).getId()) {
                case R.id.sounds_toggle_alert:
                    action = "Sound_Enable";
                    // Turning alerts on or off reloads the repeat switch from its stored value and
                    // reattaches its listener.
                    setupToggleButton( R.id.repeat_toggle_alert, CortextSound.isEnabled("Sound_Repeat_Enabled") );
                    break;
                case R.id.repeat_toggle_alert:
                    action = "Sound_Repeat_Enabled";
                    break;
                case R.id.sounds_toggle_vibration:
                    action = "Vibrate_Enable";
                    bAllowVibration = true;
                    break;
                default:
                    return;
            }

            // Vibrates once as a preview, but only when vibration is being turned on.
            if (isChecked && bAllowVibration) {
                MediaEngine.getInstance().startVibration(getActivity(), _forgroundVibration);
            }
            Log.v("set "+action, Boolean.valueOf(isChecked).toString());
            CortextSound.setEnabled(action, isChecked);

            // Recomputes which sections are visible, since the alert and repeat settings drive
            // setupPanelVisibility.
            setupPanelVisibility();

        }
    };

    private CompoundButton.OnCheckedChangeListener _onSilentChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String enableKey = null;
            String volumeKey = null;
            final Boolean bUrgent = FragmentSoundSettings.this.isUrgent();
            if (bUrgent) {
                enableKey = "LKJH123FDSAhsh334510";
                volumeKey = "LKJH123FDSAhsh334512";
            } else {
                enableKey = "LKJH123FDSAhsh33459";
                volumeKey = "LKJH123FDSAhsh334511";
            }

            // A stored volume of 0 is replaced with 100. This means enabling the override never
            // starts at zero volume, and the seek bar shows the new value.
            int volumeProgress = OnePreference.getPreferencesInteger(getActivity(), volumeKey);
            if (volumeProgress == 0){
                volumeProgress = 100;
                OnePreference.setPreferencesInteger(getActivity(), volumeKey, volumeProgress);
                _silentOverrideVolume.setProgress(volumeProgress);
            }

            FragmentSoundSettings.this.setSilentVolumeVisibility(isChecked);

            // The flag is stored before the permission request, so it stays saved even if access
            // is never granted.
            OnePreference.setPreferencesBoolean(getActivity(), enableKey, isChecked);
            if (isChecked) {
                //Check for granted permission for breakthrough DnD
                FragmentSoundSettings.this.requestNotificationPolicyAccessPermission();
            }
        }
    };


    private SeekBar.OnSeekBarChangeListener _onSilentVolumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Saves every progress change, whether it comes from the user or from code, under the
            // key for the current profile.
            final String volumeKey = FragmentSoundSettings.this.isUrgent() ? "LKJH123FDSAhsh334512" : "LKJH123FDSAhsh334511";
            OnePreference.setPreferencesInteger(getActivity(), volumeKey, progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private AdapterView.OnItemSelectedListener _onChooserClickedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long ID) {
            switch (parent.getId()){
                case R.id.sounds_chooser_frequency:
                    FragmentSoundSettings.this.getSoundProfile().setPeriod(FragmentSoundSettings.periodLookup[position]);
                    break;
                case R.id.sounds_chooser_number_of_repetitions:
                    FragmentSoundSettings.this.getSoundProfile().setRepetition(FragmentSoundSettings.repetitionLookup[position]);
                    break;
            }
            // Re-runs the snapping and selection, which reattaches this same listener to both
            // spinners.
            setupRepeatingAlerts();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    //----------------- Spinner adapter
    private class CustomSpinnerAdapter extends ArrayAdapter<String> {
        private String[] _array;
        private Spinner _spinner;
        public CustomSpinnerAdapter(Context context, int textViewResourceId, String[] objects, Spinner spinner) {
            super(context, textViewResourceId, objects);
            this._spinner = spinner;
            this._array = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row for every position instead of reusing convertView.
            View view = FragmentSoundSettings.this.getActivity().getLayoutInflater().inflate(R.layout.simple_spinner_dropdown_item, null);
            TextView textView = (TextView) view.findViewById(R.id.item_text);
            textView.setText(_array[position]);
            // The selected position gets a dark blue background; other rows keep the layout's
            // default.
            if (position == _spinner.getSelectedItemPosition()) {
                view.setBackgroundColor(
                        FragmentSoundSettings.this.getResources().getColor(R.color.zenvovo_dark_blue));
            }
            return view;
        }
    }


    //==========================================================================================

    public void onResume() {
        // Setup runs on every resume, so state changed in sub-fragments or system settings is
        // reloaded. setupSpinner must come before setupRepeatingAlerts, because it loads the
        // lookup tables and assigns the spinner fields.
        super.onResume();
        setupClickableView();
        setupPanelVisibility();
        setupToggles();
        setupSpinner();
        setupRepeatingAlerts();
    }

    //------------------------------------------------------------------------------------------
    private void requestNotificationPolicyAccessPermission() {
        // Policy access only exists from Android M, so older versions skip the whole check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            NotificationManager notificationManager = (NotificationManager) this.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // When access is missing, this opens the system access screen and shows a centered
            // toast explaining why.
            if ( !notificationManager.isNotificationPolicyAccessGranted() ) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                this.getContext().startActivity(intent);
                Toast errorToast = Toast.makeText(this.getContext(), this.getString(R.string.error_silent_breakthrough_need_permission), Toast.LENGTH_SHORT);
                errorToast.setGravity(Gravity.CENTER, 0, 0);
                errorToast.show();
            }
        }
    }

    //------------------------------------------------------------------------------------------
    protected int getLayoutTitleResId() {
        // Drives both the title text and the channel id chosen in onCreateView; Urgent overrides
        // it.
        return R.string.sound_setting_title_routine;
    }

    //==========================================================================================

    public void setOptionsVisibilty(boolean bOn){
        // Hides or shows the whole options block according to the flag.
        _allSoundRoot.setVisibility(bOn ? View.VISIBLE : View.GONE);

        // From Android O, the legacy toggles and sound-details row are replaced by a link to the
        // OS channel settings plus the foreground row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            _oldSoundSettings.setVisibility(View.GONE);
            _soundRoot.setVisibility(View.GONE);
            _soundOSRoot.setVisibility(View.VISIBLE);
            _foregroundRoot.setVisibility(View.VISIBLE);
        }
        else {
            // Below O, the sound-details row keeps whatever visibility it already had.
            _oldSoundSettings.setVisibility(View.VISIBLE);
            _soundOSRoot.setVisibility(View.GONE);
            _foregroundRoot.setVisibility(View.GONE);
        }
    }

    public void setRepeatVisibilty(boolean bOn){
        // Repeat settings are shown only while repeating alerts are enabled.
        _view.findViewById(R.id.repeat_sound_Setting).setVisibility(bOn ? View.VISIBLE : View.GONE);
    }

    public void setSilentVolumeVisibility(boolean bOn){
        _view.findViewById(R.id.silent_override_volume_layout).setVisibility(bOn ? View.VISIBLE : View.GONE);
    }

    //------------------------------------------------------------------------------------------
    public static class Urgent extends FragmentSoundSettings {

        /**
         * Urgent uses the urgent silent-override keys.
         */
        @Override
        protected Boolean isUrgent() {
            return true;
        }

        @Override
        protected OneSoundProfile getSoundProfile() {
            // Urgent profile singleton, handed to CortextSound in onCreateView.
            return OneSoundProfile.Urgent.getInstance();
        }

        @Override
        protected void setupPanelVisibility() {
            // Only delegates to the base behavior.
            super.setupPanelVisibility();
        }

        @Override
        protected FragmentSoundSelection getSoundSelectionPanel() {
            // Opens the urgent sound chooser instead of the routine one.
            return FragmentSoundSelection.Urgent.getInstance(_actionBarController);
        }

        @Override
        protected int getLayoutTitleResId(){
            // This title also makes onCreateView pick "UrgentID" as the channel.
            return R.string.sound_setting_title_urgent;
        }
    }

    /**
     * Chooser opened by the sound-details row; Urgent overrides it.
     */
    protected FragmentSoundSelection getSoundSelectionPanel() {
        return FragmentSoundSelection.getInstance(_actionBarController);
    }

    public void onClick(View view) {
        FragmentTransaction fragmentTransaction;
        // Each navigation row replaces the content of fragment_container_sound with a commit that
        // does not add to the back stack.
        switch (view.getId()){
            case (R.id.sound_details):
                fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_sound, this.getSoundSelectionPanel());
                fragmentTransaction.commit();
                break;
            case (R.id.alert_conversation):
                // The conversation and foreground panels are the same for routine and urgent.
                FragmentSoundInConversation f = FragmentSoundInConversation.getInstance(_actionBarController);
                fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_sound, f);
                fragmentTransaction.commit();
                break;
            case (R.id.alert_foreground):
                FragmentSoundInForeground fAlert = FragmentSoundInForeground.getInstance(_actionBarController);
                fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_sound, fAlert);
                fragmentTransaction.commit();
                break;
            case (R.id.sound_os_linear_layout):
                // Opens the system settings page for this fragment's notification channel. Below
                // Android O, a tap on this row does nothing.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    Intent intent2 = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, ModelInterfaceSystem.getCurrentContext().getPackageName())
                            .putExtra(Settings.EXTRA_CHANNEL_ID, currentChannelId);
                    ModelInterfaceSystem.getCurrentContext().startActivity(intent2);
                }
                break;
        }
    }

}
