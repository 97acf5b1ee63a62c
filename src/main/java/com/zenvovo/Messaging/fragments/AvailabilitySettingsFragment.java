/*
 * Lets the user set their own availability (available, busy or do-not-disturb), an optional
 * expiration time and an optional note, and holds each choice as a local override until it is
 * submitted. Radio clicks, the expiration switch and the results of the time picker and note
 * activities each store an override value, set its flag and redraw through
 * updateAvailabilityUx(true), which lays the overrides over the values read from SelfInfoStore.
 * finishSetSelfAvailability sends the merged values through
 * ApplicationInterface.setUserAvailability, and its callback either shows an error dialog or
 * clears the overrides and finishes the activity. Overrides survive recreation through the
 * saved-instance bundle, and the store and timer listeners are attached in onResume and removed in
 * onPause.
 */
package com.zenvovo.Messaging.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zenvovo.Messaging.AvailabilityNoteTaker;
import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.GroupInfo;
import com.zenvovo.Messaging.OffsetTimePicker;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.Log;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.IOneContact.Availability;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Utils.TimestampUtils;
import com.zenvovo.Messaging.UI.View.Dialog.DialogBuilder;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.Messaging.fragments.base.CortextFragment;

import java.util.Calendar;

public class AvailabilitySettingsFragment extends CortextFragment {
    private View mView = null;
    public static int REQUEST_CHANGE_AVAILABILITY = 1;


    /**
     * Ids of the three radio buttons; setupUI attaches the shared click listener to each of them.
     */
    private final int[] _availabilitySettingIds = {
                R.id.availability_available,
                R.id.availability_busy,
                R.id.availability_dnd
        };

    /**
     * Each flag records whether the matching override field holds a user choice; while a flag is
     * false, the store's value is used instead.
     */
    private boolean _bAvailabilityOverride = false;
    private Availability _availabilityOverride = Availability.UNKNOWN;
    private boolean _bExpirationOverride = false;
    private boolean _bNoteOverride = false;
    /**
     * One request code serves both the time picker and the note editor; onActivityResult tells
     * their results apart by result code, 1024 for expiration and 1025 for note.
     */
    public final static int REQUSET_Availability_CUSTOM = 1023;
    public final static int RESULT_Availability_Expiration = REQUSET_Availability_CUSTOM + 1;
    public final static int RESULT_Availability_Note = REQUSET_Availability_CUSTOM + 2;
    /**
     * Absolute expiration in seconds, since callers pass milliseconds divided by 1000; 0 means the
     * user switched expiration off.
     */
    private long _expirationOverride;
    /**
     * Pending note; null when the note editor returned an empty string.
     */
    private String _noteOverride;

    private SelfInfoStore selfInfoStore;
    private RadioButton _available_rb;
    private RadioButton _busy_rb;
    private RadioButton _dnd_rb;

    private TextView _available_rb_label;
    private TextView _busy_rb_label;
    private TextView _dnd_rb_label;
    private TextView _dnd_hint;

    private ProgressBar _available_spinner;
    private ProgressBar _busy_spinner;
    private ProgressBar _offline_spinner;

    private View _availabilityOptionGroup;
    private TextView _availabilityShowOn;
    private Switch _availabilityExpireOnOff;
    private TextView _expiresOn;
    private TextView _expirationIn;

    private View _expiredInGroup;
    private View _expiredInGroupDivider;

    private ImageView _iconCurrentAvailability;
    private TextView _availabilityNoteContent;

    /**
     * When false, every redraw ends by disabling the availability controls and showing the
     * settings banner.
     */
    private boolean _isAvailabilityMonetized;

    private static final boolean _HIDE_EXPIRATION_WHEN_OFF = true;
    ProgressBar _waitIndicator = null;

    /**
     * Holds the absolute expiration in milliseconds; it supplies the "In ..." countdown text and
     * the expires-on string, and its listener triggers redraws.
     */
    private TimestampUtils.CountDownTimestamp _timer;

    /**
     * Set only while updateAvailabilityUx changes the switch itself, so the switch listener skips
     * that change and creates no expiration override.
     */
    private boolean _bUpdatingSwitch = false;

    private View.OnClickListener mMyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no self contact loaded, clicks do nothing at all.
            OneContact self = selfInfoStore.getContact();
            if(self == null)
                return;

            // Ids outside the three cases leave UNKNOWN, which unchecks every button.
            Availability newAvailability = Availability.UNKNOWN;
            ProgressBar waitIndicator = null;
            switch (v.getId()){
                case R.id.availability_available:
                    newAvailability = Availability.AVAILABLE;
                    waitIndicator = _available_spinner;
                    break;
                case R.id.availability_busy:
                    newAvailability = Availability.BUSY;
                    waitIndicator = _busy_spinner;
                    break;
                case R.id.availability_dnd:
                    newAvailability = Availability.DND;
                    waitIndicator = _offline_spinner;
                    break;
                default:
                    break;
            }

            // The buttons are restyled before the duplicate check, so re-clicking the current
            // state still leaves exactly that button checked.
            _setAvailabilityButton(newAvailability);

            _waitIndicator = waitIndicator;

            // Compares against the pending override if there is one, otherwise against the stored
            // state; picking the same state again records nothing.
            if (_bAvailabilityOverride) {
                if (newAvailability == _availabilityOverride) {
                    return;
                }
            } else {
                if (newAvailability == self.getAvailability()) {
                    return;
                }
            }

            // The switch must end up off for AVAILABLE and on for the other states; on a mismatch
            // performClick flips it, and its listener records the expiration override. Example:
            // BUSY with the switch off gives (false == false), so the switch is clicked on;
            // AVAILABLE with the switch off gives (true == false), so nothing is clicked.
            overrideAvailaiblity(newAvailability);
            // get expired in settings
            if ((newAvailability == Availability.AVAILABLE)
                    == _availabilityExpireOnOff.isChecked()) {
                _availabilityExpireOnOff.performClick();
            }

        }
    };

    /**
     * Receives the server result of setUserAvailability; parameters[0] is expected to be an
     * Object[] whose first element is the outcome.
     */
    private ApplicationInterface.ApplicationActionCallback mChangeAvailabilityActionCallback = new ApplicationInterface.ApplicationActionCallback() {
        @Override
        public void onActionCallback(String actionName, Object... parameters) {
            if (getActivity() == null) {
                return;
            }

            Object[] args = (Object[])parameters[0];
            // UNKNOWN matches no spinner, so all three spinners are hidden and the radio buttons
            // are shown again, whatever the outcome.
            setSpinnerVisibility(Availability.UNKNOWN);
            setRadioButtonVisibility(View.VISIBLE);

            // A null outcome counts as success; only a non-null value other than "success" shows
            // the error dialog and keeps the overrides.
            if (args[0] != null && !args[0].toString().equals("success")) {
                DialogBuilder.buildAvailabilitySettingError(AvailabilitySettingsFragment.this, true).show();
                return;
            }

            // Clearing the flags makes any later redraw fall back to store values before the
            // activity closes.
            _bAvailabilityOverride = false;
            _bExpirationOverride = false;
            _bNoteOverride = false;
            getActivity().finish();
        }
    };

    /**
     * Redraws from store values alone; then, unless the self contact is offline, setupReturnIntent
     * may hand a result back to the caller and finish.
     */
    private ContextStoreBase.OnDataChangedListener mSelfInfoDataChangedListener = new ContextStoreBase.OnDataChangedListener() {
        @Override
        public void onDataChangedListener(Object data) {
            updateAvailabilityUx();
            if (!SelfInfoStore.getInstance().getContact().isOffline()) {
                setupReturnIntent();
            }
        }
    };

    public static final int OPAQUE = 0xff;
    /**
     * 0xff shifted right by one gives 127.
     */
    public static final int HALF_TRANSPARENT = OPAQUE>>1;

    /**
     * Extra keys for the picker activities; the expires-on value is passed as whole seconds cast
     * to int.
     */
    public static final String EXTRA_AVAILABILITY_EXPIRES_ON = "AVAILABILITY_EXPIRES_ON";
    public static final String EXTRA_AVAILABILITY_NOTE = "AVAILABILITY_NOTE";

   /**
    * Result code set by setupReturnIntent for the recognised calling activities.
    */
   public static int RESULT_AVAILIBLE = 1 ;

    /**
     * Bundle keys for the overrides; each key is written only when its flag is set, so a missing
     * key on restore means no override.
     */
    private static final String AVAILABILITY_OVERRIDE = "AVAILABILITY_OVERRIDE";
    private static final String EXPIRATION_OVERRIDE = "EXPIRATION_OVERRIDE";
    private static final String NOTE_OVERRIDE = "NOTE_OVERRIDE";

    /**
     * Container views of the three options, made unclickable by enableAvailabilitySetting.
     */
    private final int[] _availabilityControlIds = {R.id.available_group, R.id.busy_group,
            R.id.dnd_group};

    /**
     * Reads the monetization flag, then seeds the timer with the stored expiration when it is
     * positive, before setupUI and the restore in onActivityCreated use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_availability_settings, container, false);

        _isAvailabilityMonetized = PreferencesInfoStore.getInstance().getMonetizationLevel((PreferencesInfoStore.MonitizedFeature.AVAILABILITY));

        selfInfoStore = SelfInfoStore.getInstance();
        long expiration = selfInfoStore.getAvailabilityExpirationMsAbs();
        if (expiration > 0L) {
            _timer = new TimestampUtils.CountDownTimestamp(expiration);
        } else {
            _timer = new TimestampUtils.CountDownTimestamp();
        }
        setupUI(mView);

        return mView;
    }

    private void setupUI(View view) {
        for(int id : _availabilitySettingIds){
            view.findViewById(id).setOnClickListener(mMyOnClickListener);
        }

        _available_rb = view.findViewById(R.id.availability_available);
        _busy_rb = view.findViewById(R.id.availability_busy);
        _dnd_rb = view.findViewById(R.id.availability_dnd);

        _available_rb_label = (TextView) view.findViewById(R.id.available_label);
        _busy_rb_label = (TextView) view.findViewById(R.id.busy_label);
        _dnd_rb_label = (TextView) view.findViewById(R.id.offduty_label);
        _dnd_hint = (TextView) view.findViewById(R.id.offduty_hint);

        _available_spinner = view.findViewById(R.id.progressbar_available);
        _busy_spinner = view.findViewById(R.id.progressbar_busy);
        _offline_spinner = view.findViewById(R.id.progressbar_dnd);

        // option group view
        _availabilityOptionGroup = view.findViewById(R.id.availability_option_group) ;
        _availabilityShowOn = (TextView) view.findViewById(R.id.availability_show_on);
        _availabilityExpireOnOff = (Switch) view.findViewById(R.id.expiration_switch);
        _expiresOn = (TextView) view.findViewById(R.id.expires_on);
        _expirationIn = (TextView) view.findViewById(R.id.expiration_in);
        _expiredInGroup = view.findViewById(R.id.expiration_settings_group);
        _expiredInGroupDivider = view.findViewById(R.id.expiration_settings_group_divider_1);
        _iconCurrentAvailability = (ImageView) view.findViewById(R.id.icon_current_availability);
        _availabilityNoteContent = (TextView) view.findViewById(R.id.message_content);

        // Set up expiration switch listener
        _availabilityExpireOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores check changes made before the fragment is resumed and those made by
                // updateAvailabilityUx, so only user actions and performClick create overrides.
                if (!AvailabilitySettingsFragment.this.isResumed() || _bUpdatingSwitch) {
                    return;
                }

                // Stays 0 when the switch goes off, which also resets the timer to 0 below.
                long expiration = 0L;
                if (!isChecked) {
                    overrideExpiration(0L);
                } else {
                    if (!_bExpirationOverride) {
                        expiration = selfInfoStore.getAvailabilityExpirationMsAbs();
                    } else {
                        // The override is kept in seconds, so it is scaled back to milliseconds
                        // here.
                        expiration = _expirationOverride * 1000L;
                    }
                    if (expiration <= 0) {
                        // default expiration: 4 hours 59 seconds from now
                        expiration = TimestampUtils.getCurrentTimeMs() + 4 * 60 * 60000L + 59000L;
                    }
                    // Example: with no stored or overridden expiration, 4 * 60 * 60000 =
                    // 14,400,000 ms plus 59,000 ms are added to now, and dividing by 1000 stores
                    // the result in seconds, dropping any milliseconds.
                    overrideExpiration(expiration / 1000L);
                }

                _expiredInGroupDivider.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                _expiredInGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // The timer always works in milliseconds, unlike the override.
                _timer.changeLocalTimestampMsAbs(expiration);

                updateAvailabilityUx(true);
            }
        });

        // Opens the time picker and, when an expiration exists, passes it as int seconds; the
        // chosen time comes back through onActivityResult.
        view.findViewById(R.id.expires_on_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OffsetTimePicker.class);

                long ts = (_bExpirationOverride)?
                        (_expirationOverride * 1000L):
                        selfInfoStore.getAvailabilityExpirationMsAbs();

                if (ts > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(EXTRA_AVAILABILITY_EXPIRES_ON, (int) (ts / 1000L));
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, REQUSET_Availability_CUSTOM);
            }
        });

        // The note editor is seeded from the store's note, not from a pending note override.
        view.findViewById(R.id.message_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AvailabilityNoteTaker.class);
                String note = selfInfoStore.getAvailabilityNote();

                if (note != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(EXTRA_AVAILABILITY_NOTE, note);
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, REQUSET_Availability_CUSTOM);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Availability is saved by enum ordinal and restored by indexing Availability.values(), so
        // both sides depend on the enum's order.
        if (_bAvailabilityOverride) {
            outState.putInt(AVAILABILITY_OVERRIDE, _availabilityOverride.ordinal());
        }

        if (_bExpirationOverride) {
            outState.putLong(EXPIRATION_OVERRIDE, _expirationOverride);
        }

        if (_bNoteOverride) {
            outState.putString(NOTE_OVERRIDE, _noteOverride);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each saved override is reapplied through its override method, and each method redraws.
        if (savedInstanceState != null) {
            int availabilityIndex = savedInstanceState.getInt(AVAILABILITY_OVERRIDE, -1);
            // -1 is the default for a missing key, meaning no availability override was saved.
            if (availabilityIndex >= 0) {
                overrideAvailaiblity(Availability.values()[availabilityIndex]);
            }

            long expiration = savedInstanceState.getLong(EXPIRATION_OVERRIDE, -1L);
            // A saved 0 (expiration switched off) passes this test too, so the off state is
            // restored and the timer is set to 0.
            if (expiration >= 0L) {
                _timer.changeLocalTimestampMsAbs(expiration * 1000L);
                overrideExpiration(expiration);
            }

            String note = savedInstanceState.getString(NOTE_OVERRIDE, null);
            if (note != null) {
                overrideNote(note);
            }
        }
    }

    /**
     * Registers for store changes and redraws with overrides, then replaces the timer listener;
     * clearing it first stops repeated resumes from stacking listeners.
     */
    @Override
    public void onResume() {
        super.onResume();

        selfInfoStore.setOnDataChangedListener(mSelfInfoDataChangedListener);

        updateAvailabilityUx(true);

        _timer.clearOnExpiresInChangeListener();
        _timer.addOnExpiresInChangeListener(new TimestampUtils.OnExpiresInChangeListener() {
            @Override
            public void onExpiresInChanged(int state) {
                // State 0 refreshes only the countdown text; state 1 redraws everything; other
                // states are ignored.
                switch (state) {
                case 0:
                    _expirationIn.setText("In " + _timer.getElapseString());
                    _expirationIn.invalidate();
                    break;
                case 1:
                    updateAvailabilityUx(true);
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * Removes both listeners so neither store changes nor timer ticks touch the views while
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        selfInfoStore.setOnDataChangedListener(null);
        _timer.clearOnExpiresInChangeListener();
    }

    /**
     * Dispatches on resultCode rather than requestCode, because both pickers share a single
     * request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_Availability_Expiration == resultCode) {
            // A picked expiration is ignored while the switch is off.
            if (_availabilityExpireOnOff.isChecked()) {
                long expiration = data.getLongExtra("expiration", 0L);
                Calendar today = Calendar.getInstance();
                // The extra is milliseconds; a missing value (0) or a time not later than now is
                // dropped.
                if (expiration > today.getTimeInMillis()) {
                    overrideExpiration(expiration / 1000L);
                    _timer.changeLocalTimestampMsAbs(expiration);
                }
            }
        } else if (RESULT_Availability_Note == resultCode) {
            //note can be updated regardless expiration is on or off
            String note = data.getStringExtra("note");

            // An empty note becomes null, and overrideNote still records it, so saving an empty
            // note clears the stored one on submit.
            if (note != null && note.length() == 0) {
                note = null;
            }
            Log.v("Availability", "Custom Message:" + note);
            overrideNote(note);
        }
    }


    /**
     * Redraws from store values only, ignoring pending overrides.
     */
    private void updateAvailabilityUx() {
        updateAvailabilityUx(false);
    }

    /**
     * With showOverride true, pending overrides replace store values; both paths then set the
     * buttons, switch, icon, summary text and expiration rows.
     */
    private void updateAvailabilityUx(boolean showOverride) {
        OneContact self = selfInfoStore.getContact();
        if(self == null){
            return;
        }

        Availability availability = selfInfoStore.getAvailability();
        long expiration = selfInfoStore.getAvailabilityExpirationMsAbs();
        String note = selfInfoStore.getAvailabilityNote();

        if (showOverride) {
            if (_bAvailabilityOverride) {
                availability = _availabilityOverride;
            }
            // For AVAILABLE, expiration and note are blanked whatever is stored or overridden,
            // which turns the switch off and hides the expiration rows.
            if (availability != Availability.AVAILABLE) {
                if (_bExpirationOverride) {
                    expiration = _expirationOverride * 1000L;
                }
                if (_bNoteOverride) {
                    note =  _noteOverride;
                }
            } else {
                // Only report expiration and note when not available.
                expiration = 0L;
                note = "";
            }
        }

        _setAvailabilityButton(availability);

        // UNKNOWN matches no case, so no button is checked here.
        switch(availability){
            case AVAILABLE:
                _available_rb.setChecked(true);
                break;
            case BUSY:
                _busy_rb.setChecked(true);
                break;
            case DND:
                _dnd_rb.setChecked(true);
                break;
        }

        _availabilityOptionGroup.setVisibility(availability
                != Availability.AVAILABLE ? View.VISIBLE : View.GONE);
        // expiration
        boolean expirationSwitchChecked = _availabilityExpireOnOff.isChecked();
        // Brings the switch in line with the expiration without firing its logic. Example: an
        // expiration override of 0 turns a checked switch off silently.
        if (expirationSwitchChecked != (expiration > 0L)) {
            _bUpdatingSwitch = true;
            _availabilityExpireOnOff.setChecked(expiration > 0L);
            _bUpdatingSwitch = false;
        }

        // A zero resource leaves the previous icon in place.
        int iconResource = availability.getIconResource();
        if (iconResource != 0) {
            _iconCurrentAvailability.setImageResource(iconResource);
        }

        String showOnString = getActivity().getString(availability.getLabelResource());

        if (note == null) {
            note = "";
        }

        // The note is shown as the hint text, with "(optional)" shown when there is no note.
        _availabilityNoteContent.setHint(note.length() > 0?note:"(optional)");
        boolean expired = expiration > 0;
        _expiredInGroupDivider.setVisibility(expired? View.VISIBLE: View.GONE);
        _expiredInGroup.setVisibility(expired? View.VISIBLE: View.GONE);

        // The summary becomes "<label> until <time>", followed by " <note>" when a note is
        // present.
        if (expired) {
            _expirationIn.setText("In " + _timer.getElapseString());
            // update expiration
            String expiresOn = _timer.getAbsTimeString();
            _expiresOn.setText(expiresOn);
            showOnString = showOnString + " until " + expiresOn;
        }

        if (note.length() > 0) {
            showOnString = showOnString + " " + note;
        }

        _availabilityShowOn.setText(showOnString);

        // Reapplied on every redraw, so the controls stay disabled for non-monetized users.
        if (!_isAvailabilityMonetized) enableAvailabilitySetting(false);

    }

    /**
     * Only changes what is shown: checked state, bold label and the do-not-disturb hint; no
     * override is recorded.
     */
    private void _setAvailabilityButton(Availability availability){
        _available_rb.setChecked(availability == Availability.AVAILABLE);
        _available_rb.refreshDrawableState();
        _busy_rb.setChecked(availability == Availability.BUSY);
        _busy_rb.refreshDrawableState();
        _dnd_rb.setChecked(availability == Availability.DND);
        _dnd_rb.refreshDrawableState();

        _available_rb_label.setTypeface(null, availability == Availability.AVAILABLE ? Typeface.BOLD : Typeface.NORMAL);
        _busy_rb_label.setTypeface(null, availability == Availability.BUSY ? Typeface.BOLD : Typeface.NORMAL);
        _dnd_rb_label.setTypeface(null, availability == Availability.DND ? Typeface.BOLD : Typeface.NORMAL);

        _dnd_hint.setVisibility(availability == Availability.DND ? View.VISIBLE : View.GONE);

    }

    /**
     * Each override setter stores its value, sets its flag and redraws with overrides shown.
     */
    private void overrideAvailaiblity(Availability availability) {
        _availabilityOverride = availability;
        _bAvailabilityOverride = true;

        updateAvailabilityUx(true);
    }

    /**
     * Takes seconds, not milliseconds.
     */
    private void overrideExpiration(long expiration) {
        _expirationOverride = expiration;
        _bExpirationOverride = true;

        updateAvailabilityUx(true);
    }

    private void overrideNote(String note) {
        _noteOverride = note;
        _bNoteOverride = true;

        updateAvailabilityUx(true);
    }

    /**
     * Public entry point that submits the merged selection to the server.
     */
    public void finishSetSelfAvailability() {
        _setSelfAvailability();
    }

    private void _setSelfAvailability() {
        Availability availability;
        long expiration;
        String note;

        if (_bAvailabilityOverride) {
            availability = _availabilityOverride;
        } else {
            availability = selfInfoStore.getAvailability();
        }

        if (_bExpirationOverride) {
            // An overridden expiration is read from the timer in milliseconds rather than from
            // _expirationOverride; the switch listener, the picker result and the restore path
            // update both together.
            expiration = _timer.getTimeStampMsAbs() / 1000L;
        } else {
            expiration = selfInfoStore.getAvailabilityExpirationMsAbs() / 1000L;
        }

        if (_bNoteOverride) {
            note = _noteOverride;
        } else {
            note = selfInfoStore.getAvailabilityNote();
        }

        // AVAILABLE is always sent without an expiration or a note.
        if (availability == Availability.AVAILABLE) {
            expiration = 0;
            note = null;
        }

        // Shows the spinner for the state being sent until the callback hides it.
        setSpinnerVisibility(availability);

        // Example: an expiration of 12345 seconds is sent as "12345"; 0 is sent as null, and an
        // empty or null note is also sent as null.
        String expirationString = expiration > 0 ? ("" + expiration) : null;
        String noteString = (null != note && note.length() > 0 ? note : null);

        ApplicationInterface.setUserAvailability(mChangeAvailabilityActionCallback,
                availability.getStatusString(), expirationString, noteString);
    }

    /**
     * Passing UNKNOWN hides all three spinners.
     */
    private void setSpinnerVisibility(final Availability availability){
        _available_spinner.setVisibility(availability == Availability.AVAILABLE
                ? View.VISIBLE
                : View.GONE);
        _busy_spinner.setVisibility(availability == Availability.BUSY
                ? View.VISIBLE
                : View.GONE);
        _offline_spinner.setVisibility(availability == Availability.DND
                ? View.VISIBLE
                : View.GONE);
    }

    private void setRadioButtonVisibility(int visibilty){
        _available_rb.setVisibility(visibilty);
        _busy_rb.setVisibility(visibilty);
        _dnd_rb.setVisibility(visibilty);
    }

    /**
     * Shows the banner; for each option container it sets clickability from the argument and walks
     * the container's children.
     */
    private void enableAvailabilitySetting(boolean enabled) {
        mView.findViewById(R.id.availability_settings_banner).setVisibility(View.VISIBLE);
        for (int id : _availabilityControlIds) {
            mView.findViewById(id).setClickable(enabled);
            disableGroupView(false, (ViewGroup) mView.findViewById(id));
        }
        return;
    }

    /**
     * Recurses into nested groups and changes the enabled state only of leaf views, not of the
     * groups themselves.
     */
    private void disableGroupView(boolean enable, ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View view = v.getChildAt(i);
            if (view instanceof ViewGroup){
                disableGroupView(enable, (ViewGroup)view);
            } else {
                view.setEnabled(enable);
            }
        }
    }

    /**
     * Sets RESULT_AVAILIBLE and finishes only when the activity was started for a result by
     * ContactInfo, GroupInfo or cortext; otherwise it returns without doing anything.
     */
    private void setupReturnIntent() {
        if (getActivity() == null) {
            return;
        }


        // getCallingActivity is null when the activity was not started for a result.
        if (null == getActivity().getCallingActivity()) {
            return;
        }

        String callee = getActivity().getCallingActivity().getClassName();

        if (null == callee) {
            return;
        }

        if (!callee.equals(ContactInfo.class.getName().toString())
                && !callee.equals(GroupInfo.class.getName().toString())
                && !callee.equals(cortext.class.getName().toString())) {
            return;
        }


        Intent intent = new Intent();

        getActivity().setResult(RESULT_AVAILIBLE, intent);
        getActivity().finish();
    }

}
