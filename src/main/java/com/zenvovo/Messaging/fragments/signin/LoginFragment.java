/*
 * Sign-in screen that collects a username, password and silo, checks them, and hands them with a
 * progress dialog to a FragmentLoginEventHandler set by the host. onCreateView finds the views,
 * wires listeners, fills defaults from app restrictions and then reads the launching intent, so
 * intent extras override the restriction username. Each onResume returns the launching state to
 * login if needed and installs an OsmClient callback. That callback can fill the fields and sign
 * in on its own, log out and end the process, finish on device lock, or store the emergency-mode
 * flag. Hidden controls respond to touch: ten taps reveal the silo picker, and vertical swipes
 * show or hide the shared-device setup panel.
 */
package com.zenvovo.Messaging.fragments.signin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.LoginSetup;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.View.CustomClickableView;
import com.zenvovo.Messaging.UI.View.Dialog.Eula;
import com.zenvovo.Messaging.controller.LaunchingStateController;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.Messaging.fragments.base.CortextFragment;
import com.zenvovo.Messaging.notification.Notifications;
import com.zenvovo.compatibility.CortextActivity;
import com.zenvovo.imprivatalib.utility.SystemUtility;
import com.zenvovo.onesignmobile.OsmClient;


/**
 * Implements the listener interfaces itself: checked-change for the password switch, clicks for
 * all links and buttons, and a TextWatcher on the password box.
 */
public class LoginFragment extends CortextFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        TextWatcher {

    /**
     * Swipe thresholds in pixels. A show-swipe must start within this distance of the display's
     * bottom edge.
     */
    private static final int SWIPE_MIN_BORDER = 300;
    /**
     * Largest sideways drift a swipe may have, so diagonal flings are ignored.
     */
    private static final int SWIPE_MIN_DISTANCE_X = 200;
    /**
     * Smallest vertical travel a swipe needs, up or down.
     */
    private static final int SWIPE_MIN_DISTANCE_Y = 75;
    private GestureDetector mGestureDetector;

    private EditText _editBoxUsername;
    private EditText _editBoxPassword;
    private EditText _siloName;
    private Button _buttonLogin;
    private TextView _setupText;
    private TextView _termsOfUse;
    private ProgressDialog _waitingDialog;

    private Context _context;
    /**
     * Counts touch-ups on the ten-tap area. It is never reset in this class, so once it reaches 10
     * every later tap keeps the silo picker visible.
     */
    private int _tapCount = 0;

    private View _siloPicker;
    private RelativeLayout _setupView;
    private RelativeLayout _tenTapLayout;

    private CustomClickableView _showPassword;
    private LinearLayout _scanIn;

    /**
     * Accepted silo names. checkSiloName and the OsmClient callback replace matching input with
     * the list entry, so the stored silo takes the list's casing.
     */
    static final String[] validSilos = {"go", "stage", "net", "hotfix", "mediping", "impdev", "mc", "ej", "vm", "akk", "bkk", "ckk", "wakk", "wbkk", "fea1", "fea2", "fea3", "fea4", "fea5", "fea6", "fea7", "fea8", "brh1a", "brh1b", "np", "np1a", "cpe1", "cpe2", "cpe3", "cpe4"};

    /**
     * Receives the login request. If it is never set, startLogin only logs.
     */
    private FragmentLoginEventHandler mFragmentLoginEventHanlder;

    /**
     * Implemented by the host to perform the sign-in. It receives the progress dialog already on
     * screen, together with the field values and the device type.
     */
    public interface FragmentLoginEventHandler {
        public void onLoginFromFragment(ProgressDialog waitingDialog, String username, String password,
                String siloName, String deviceType);
    }

    /**
     * Detects vertical swipes on the ten-tap area and uses them to show or hide the shared-device
     * setup panel.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {

            // Returning true from onDown claims the gesture. Without it, the detector never gets
            // the later events that make up a fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // The display_shared_device preference, which defaults to true when unset, gates both
            // swipes. When it is off, the fling is not consumed.
            boolean showSharedDevice = OnePreference.getPreferencesBoolean(_context,
                    "display_shared_device", true);

            if (!showSharedDevice) {
                return false;
            }

            WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Either event may be null, so both are checked before any coordinates are read.
            if ((e1 != null) && (e2 != null)) {
                // show hide setup view
                if (_setupView.getVisibility() == View.GONE) {
                    // Show-swipe: it starts in the bottom band and moves up. Example: a display
                    // height of 1920 makes the band y > 1620. A fling from y 1700 to y 1600 with
                    // 50 px sideways drift travels 100 > 75 upward and shows the panel.
                    if (e1.getY() > (display.getHeight() - SWIPE_MIN_BORDER) && (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE_Y)
                            && (Math.abs(e1.getX() - e2.getX()) < SWIPE_MIN_DISTANCE_X)) {
                        showSetupView();

                    }

                } else if (_setupView.getVisibility() == View.VISIBLE) {
                    // Hide-swipe: it starts in the lower half and moves down by more than 75 px,
                    // with under 200 px of sideways drift.
                    if (e1.getY() > (display.getHeight() / 2) && (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE_Y)
                            && (Math.abs(e1.getX() - e2.getX()) < SWIPE_MIN_DISTANCE_X)) {
                        hideSetupView();

                    }

                }
            }

            // Returns true whenever the preference is on, even if neither swipe matched.
            return true;
        }
    }

    /**
     * Touch listener for the ten-tap area: it counts taps and forwards every event to the gesture
     * detector.
     */
    private class MotionEventListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only ACTION_UP is counted, so one tap adds one even when it includes move events.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                _tapCount++;
                if (_tapCount >= 10) {
                    _siloPicker.setVisibility(View.VISIBLE);
                }
            }

            // The detector's result decides whether the view keeps receiving the rest of the touch
            // stream.
            return mGestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Hides the platform action bar. The result of getActionBar is used directly, so the host
        // activity must have one.
        getActivity().getActionBar().hide();

        View root = inflater.inflate(R.layout.fragment_login, container, false);
        if (null != root) {

            // _context must be set before _setDefaults and parseIntent, because both read it.
            _context = getActivity();
            setupView(root);
            setupViewListeners(root);
            // Defaults are applied before parseIntent, so a username from the intent overwrites
            // one supplied by restrictions.
            _setDefaults();

            // The host is cast to Activity and CortextActivity here, and to Login in onClick, so
            // it must be an instance of all of them.
            Activity currentActivity = ((Activity) _context);
            Intent currentIntent = currentActivity.getIntent();
            parseIntent(currentIntent);

            // Detector fed by MotionEventListener and wired to MyGestureListener for the
            // setup-panel swipes.
            mGestureDetector = new GestureDetector(_context, new MyGestureListener());

            //In Shared Device login, enable the back key
            ((CortextActivity) _context).setExitApplicationOnBack(true);
        }

        return root;

    }

    /**
     * Looks up every widget the other methods use. It must run before setupViewListeners and
     * _setDefaults, which dereference these fields.
     */
    public void setupView(View root) {

        _editBoxUsername = (EditText) root.findViewById(R.id.login_edit_username);
        _editBoxPassword = (EditText) root.findViewById(R.id.login_edit_invite);
        _buttonLogin = (Button) root.findViewById(R.id.login_button_signin);
        _siloPicker = (View) root.findViewById(R.id.silo_picker);
        _siloName = (EditText) root.findViewById(R.id.login_server_spinner);
        _tenTapLayout = (RelativeLayout) root.findViewById(R.id.ten_tap_layout);
        _setupView = (RelativeLayout) root.findViewById(R.id.shared_device_view1);
        _setupText = (TextView) root.findViewById(R.id.shared_device_text);
        _termsOfUse = (TextView) root.findViewById(R.id.terms_of_use);

        _scanIn = (LinearLayout) root.findViewById(R.id.scan_in_linearLayout);

        // toggle button listener
        setToggleButton(R.id.password_toggle_show, root);

    }

    public void setToggleButton(int ResID, View root) {

        // The Switch is taken as the first child of the container view, so the layout must place
        // it there.
        Switch toggleButton = (Switch) (((ViewGroup) root.findViewById(ResID))).getChildAt(0);
        // Set before the listener is attached, so onCheckedChanged does not run for this default
        // and the password keeps its layout input type.
        toggleButton.setChecked(false); // default: hide password
        toggleButton.setOnCheckedChangeListener(this);
        _showPassword = ((CustomClickableView) root.findViewById(R.id.login_show_password));
        // The clickable wrapper is given the same Switch as its content. Clicks on the wrapper are
        // passed on through performClick on the view it reports.
        _showPassword.setContent(((ViewGroup) root.findViewById(R.id.password_toggle_show)).getChildAt(0));
        _showPassword.setViewClickedListener(new CustomClickableView.ViewClickedListener() {

            @Override
            public void onViewClickded() {

            }

            @Override
            public void onViewClicked(View v) {

                v.performClick();

            }
        });
    }

    /**
     * Routes clicks from the links and buttons to onClick, touches on the ten-tap area to
     * MotionEventListener, and password edits to afterTextChanged.
     */
    public void setupViewListeners(View root) {

        View forgotUsername = root.findViewById(R.id.forgot_user_name);
        forgotUsername.setOnClickListener(this);
        View forgotPassword = root.findViewById(R.id.forgot_password);
        forgotPassword.setOnClickListener(this);
        View tour = root.findViewById(R.id.welcome_tour_textView1);
        tour.setOnClickListener(this);

        _scanIn.setOnClickListener(this);

        // Listener for terms of use click
        _termsOfUse.setOnClickListener(this);
        // Listeners for the login button.
        _buttonLogin.setOnClickListener(this);
        // listener to create a shared device
        _setupText.setOnClickListener(this);
        // Listeners for the ten-tap menu to change the silo.
        _tenTapLayout.setOnTouchListener(new MotionEventListener());
        // Only the password box is watched, so the login button's state depends on it alone.
        _editBoxPassword.addTextChangedListener(this);

    }

    /**
     * Empties both credential boxes. Clearing the password also disables the login button through
     * afterTextChanged.
     */
    public void resetEditTextInput() {

        _editBoxUsername.setText("");
        _editBoxPassword.setText("");
    }

    /**
     * Pre-fills the form from app restrictions. The username is set when one exists. The silo is
     * set only in debuggable builds, falling back to go when there are no restrictions. Release
     * builds start with an empty silo, which checkSiloName treats as valid.
     */
    private void _setDefaults() {

        cortext.Restrictions restrictions = cortext.getAppRestrictions();
        String username = (restrictions == null ? null : restrictions.getUserNameRestriction());
        if (username != null)
            _editBoxUsername.setText(username);

        if (SystemUtility.isDebuggable(_context)) {
            String silo = (restrictions == null ? "go" : restrictions.getCortextSiloRestriction());
            _siloName.setText(silo);
        } else {
            _siloName.setText("");
        }

        // The silo picker starts hidden until ten taps reveal it.
        _siloPicker.setVisibility(View.GONE);
    }

    /**
     * Runs on every resume and installs a fresh OsmClient callback each time.
     */
    @Override
    public void onResume() {

        super.onResume();

        Log.d("OSMClient", "Starts osm connection");

        //Ensure the launching state is the login state
        if (!LaunchingStateController.LaunchingState.LOGIN_STATE.equals(LaunchingStateController.getCurrentState())) {
            // Puts the launching state back to login, which actionOnBindService checks before it
            // asks for credentials.
            LaunchingStateController.resetToLoginState();
        }

        //start One Sign Mobile
        final OsmClient osmClient = ModelInterfaceSystem.getOsmSession();

        //install callback
        osmClient.installAuthenticateActionCallback(new OsmClient.DefaultAuthenticationActions() {
            private Handler tmphandler;

            // Fills the form from pushed credentials and, unless told otherwise, signs in. A null
            // or empty username, or unknown in any case, is ignored.
            public void actionAuthonticate(String userName, String password, String silo) {

                if (userName == null || userName.length() <= 0 || "unknown".equalsIgnoreCase(userName))
                    return;

                super.actionAuthonticate(userName, password, silo);

                // Handler() binds to the looper of the calling thread, so both delayed steps run
                // there: the form fill after 1 s and the sign-in 1 s after that.
                tmphandler = new Handler();

                tmphandler.postDelayed(new Runnable() {
                    public void run() {

                        // Clears the silo, then sets it only if the given silo matches a list
                        // entry, stored in the list's casing.
                        _siloName.setText("");

                        if (null != silo && silo.length() > 0) {
                            for (String sl : validSilos)
                                if (sl.equalsIgnoreCase(silo)) {
                                    _siloName.setText(sl);
                                    break;
                                }
                        }


                        boolean autoLogin = true;
                        // The username may carry space-separated options after a semicolon, and
                        // only the first such segment is read. Example: user;s=net noauto gives
                        // username user and silo net, and turns auto sign-in off. An s value is
                        // written as given and is checked only later, by checkSiloName.
                        String[] node = userName.split(";");
                        if (1 < node.length) {
                            String[] attrs = node[1].split(" ");
                            for (String attr : attrs) {
                                String[] s = attr.split("=");
                                if ("s".equalsIgnoreCase(s[0]) && s.length > 1) {
                                    _siloName.setText(s[1]);
                                } else if ("noauto".equalsIgnoreCase(s[0])) {
                                    autoLogin = false;
                                }
                            }
                        }

                        // Only the text before the first semicolon becomes the username.
                        _editBoxUsername.setText(node[0]);
                        _editBoxPassword.setText(password);
                        if (autoLogin) {
                            // Auto sign-in goes through _startLogin, so the username and silo
                            // checks apply just as they do for a button press.
                            tmphandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    _startLogin();
                                }
                            }, 1000);
                        }
                    }
                }, 1000);
            }

            // On the UI thread, clears notifications, disconnects the client, clears
            // single-session data, resets and logs out the application, then ends the process.
            public void actionRemoveAuthentication (String reason) {
                // If getting the activity or posting fails, for example because the current
                // activity is null, the exception is logged and none of the logout steps run.
                try {
                    final Activity appActivity = ModelInterfaceSystem.getCurrentContext();
                    appActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.zenvovo.Messaging.UI.Model.Log.d("OSMClient", "Starts with Cortext logout sequence");
                            Notifications.clearNotification();
                            //closing OSM client in advance....
                            if (osmClient!=null) {
                                osmClient.disconnect();
                            }

                            OnePreference.clearSingleSessionData(appActivity);

                            final ApplicationInterface.ApplicationActionCallback callback = new ApplicationInterface.ApplicationActionCallback() {
                                public void onActionCallback(String action, Object... params) {
                                    com.zenvovo.Messaging.UI.Model.Log.d("OSMClient", "Logout callback");
                                    if ("Logout".equals(action)) {
                                        //terminate app
                                        System.exit(0);
                                    }
                                }
                            };
                            ApplicationInterface.resetApplication(false);
                            ApplicationInterface.logout(callback, 0);

                            //terminate app
                            System.exit(0);

                        } });
                } catch (Exception e) {
                    e.printStackTrace();
                    com.zenvovo.Messaging.UI.Model.Log.d("OSMClient", "RemoveAutenthication err:"+e);
                }
            }

            // When the device locks, finishes the current activity on the UI thread; any failure
            // is logged.
            public void actionDeviceLocked () {
                try {
                    final Activity appActivity = ModelInterfaceSystem.getCurrentContext();
                    appActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.zenvovo.Messaging.UI.Model.Log.d("OSMClient", "LoginFragment Device Locked");
                            appActivity.finish();
                        }});
                } catch (Exception e) {
                    e.printStackTrace();
                    com.zenvovo.Messaging.UI.Model.Log.d("OSMClient", "LoginFragment Device Locked err:"+e);
                }
            }

            @Override
            public void actionEmergencyModeChanged(final boolean currentEMStatus) {
                try {
                    final Activity appActivity = ModelInterfaceSystem.getCurrentContext();
                    appActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            com.zenvovo.Messaging.UI.Model.Log.d("OSMClient", "EmergencyModeChanged: " + currentEMStatus);
                            OnePreference.setPreferencesBoolean(ModelInterfaceSystem.getCurrentContext(),
                                    "imda_emergency_mode_status", currentEMStatus);
                        }});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void actionOnBindService() {

                // Requests credentials once the service binds, but only while the launching state
                // is still login.
                if (LaunchingStateController.getCurrentState().equals(LaunchingStateController.LaunchingState.LOGIN_STATE)) {
                    osmClient.getCredential();
                }

            }
        });

        //start OSM session
        if (osmClient.startSession()) {
            // Credentials are requested here only when startSession returns true;
            // actionOnBindService also requests them.
            osmClient.getCredential();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Checked shows the password as plain text and unchecked masks it. Both variants keep
        // TYPE_CLASS_TEXT with suggestions turned off.
        boolean isPasswordVisible = isChecked;

        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

        if (isPasswordVisible) {
            inputType = inputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        } else {
            inputType = inputType | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

        _editBoxPassword.setInputType(inputType);

        // Keeps the cursor at its current position
        _editBoxPassword.setSelection(_editBoxPassword.getSelectionStart());

    }

    /**
     * Reads how the screen was launched. If the autologin preference is set, it starts the cortext
     * activity in a new task, finishes this one and ignores the extras.
     */
    private void parseIntent(Intent i) {

        com.zenvovo.Messaging.UI.Model.Log.d("activity-event", "Login: parse intent");

        boolean autoLogin = OnePreference.getPreferencesBoolean("autologin");

        if (autoLogin) {
            Intent intent = new Intent(_context, cortext.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            ((Activity) _context).finish();
            return;
        }

        // A reset_user extra is treated as an invite code: the username gets the label_default
        // string, and the password gets the code with the cursor at its end.
        String inviteCode = i.getStringExtra("reset_user");

        if (inviteCode != null) {
            com.zenvovo.Messaging.UI.Model.Log.d("activity-event", "Login: invite code received");
            _editBoxUsername.setText(getString(R.string.label_default));
            _editBoxPassword.setText(inviteCode);
            _editBoxPassword.setSelection(inviteCode.length());

        } else {
            com.zenvovo.Messaging.UI.Model.Log.d("activity-event", "Login: invite code = " + inviteCode);

            // Otherwise the username and password extras are applied independently, each only when
            // present.
            String username = i.getStringExtra("username");

            if (username != null) {
                _editBoxUsername.setText(username);

            }

            String password = i.getStringExtra("password");
            if (password != null) {
                // The extra is already decoded: LoginWeb reads it from the link's query.
                _editBoxPassword.setText(password);
                _editBoxPassword.setSelection(password.length());
            }

        }
    }

    /**
     * Checks and submits the form. An empty username shows a centred toast and stops. Otherwise
     * checkSiloName normalizes the silo field, and an unknown silo shows a toast instead of
     * signing in.
     */
    public void _startLogin() {

        if (_editBoxUsername.getText().length() == 0) {
            Toast toast = Toast.makeText(_context, _context.getString(R.string.error_no_username),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // checkSiloName rewrites the field, so after the toast an unknown silo is left empty.
        boolean validSilo = checkSiloName();

        if (validSilo) {
            // startLogin reads the fields again, so the normalized silo is the one that gets sent.
            startLogin(_editBoxUsername.getText().toString(), _editBoxPassword.getText().toString(), true);
        } else {
            Toast toast = Toast.makeText(_context, _context.getString(R.string.error_incorrect_silo),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

    }

    @Override
    public void onClick(View v) {

        // Dispatches on view id; ids not listed here do nothing.
        int viewId = v.getId();
        switch (viewId) {
        case R.id.scan_in_linearLayout:
            // Passes the raw silo text, not checked against validSilos, through a static field
            // before the scan screen replaces this one.
            ScanInfoFragment._server = _siloName.getText().toString();

            // replaces the previous fragment with current fragment
            ((Login) _context).setCurrentFragment(new ScanInfoFragment());

            break;
        case R.id.login_button_signin:
            _startLogin();
            break;
        case R.id.forgot_user_name:
            // Both forgot links open the same page, chosen by getSSPRLinkForSilo.
            goToURL(getSSPRLinkForSilo());

            break;
        case R.id.forgot_password:
            goToURL(getSSPRLinkForSilo());

            break;
        case R.id.shared_device_text:

            Intent intent = new Intent(_context, LoginSetup.class);
            startActivity(intent);

            break;
        case R.id.terms_of_use:
            Eula.showTermsOfUse((Activity) _context);

            break;
        case R.id.welcome_tour_textView1:
            // The tour link advances the launching state machine from its current state.
            LaunchingStateController.getCurrentState().nextState(_context, v);
            break;
        }

    }

    /**
     * Builds the page address from the silo: a valid, non-empty silo gives a silo-specific host,
     * and anything else gives the generic host. checkSiloName runs first, so it also normalizes or
     * clears the field. Example: Stage becomes stage and is used, while xyz is cleared and the
     * generic host is used.
     */
    private String getSSPRLinkForSilo() {

        String hostName = "";

        if (checkSiloName() && _siloName.getText().toString().length() > 0) {
            hostName = "https://sspr." + _siloName.getText().toString() + ".chatservice.example/";
        } else {
            hostName = "https://sspr.chatservice.example/";
        }

        return hostName;
    }

    private void goToURL(String urlPath) {

        Uri uri = Uri.parse(urlPath);
        Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(webIntent);
    }

    /**
     * Device type read from preferences and passed to the login handler.
     */
    private String getDeviceType() {

        String deviceType = OnePreference.getPreferencesString(_context, "device_type");

        return deviceType;
    }

    /**
     * Returns true for an empty silo, or for one matching validSilos with case ignored, and
     * rewrites the field with the matched entry. The field is cleared first, so an unknown silo is
     * left empty and false is returned. Example: NET becomes net and the result is true.
     */
    private boolean checkSiloName() {

        boolean validSilo = false;
        String silo = _siloName.getText().toString();
        _siloName.setText("");

        if (silo != null && silo.length() > 0) {
            for (String sl : validSilos)
                if (sl.equalsIgnoreCase(silo)) {
                    _siloName.setText(sl);
                    validSilo = true;
                }
        } else {
            validSilo = true;
        }

        return validSilo;
    }

    /**
     * Hides the keyboard and shows a cancelable, indeterminate progress dialog. It then hands that
     * dialog, the current field values and the device type to the registered handler.
     */
    private void startLogin(String username, String password, boolean isClick) {

        //hide keyboard
        InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_editBoxPassword.getWindowToken(), 0);
        
        // Shows progress.
        _waitingDialog = ProgressDialog.show(_context, _context.getString(R.string.login_progress_title),
                getString(R.string.label_please_wait), true);
        _waitingDialog.setCancelable(true);
        _waitingDialog.show();

        if (null != mFragmentLoginEventHanlder) {
            mFragmentLoginEventHanlder.onLoginFromFragment(_waitingDialog, _editBoxUsername.getText()
                    .toString(), _editBoxPassword.getText().toString(), _siloName.getText().toString(),
                    getDeviceType());
        } else {
           com.zenvovo.Messaging.UI.Model.Log.d("fragment handler", "no handler");
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {


        // The login button is enabled only while the password box holds text; null or empty text
        // disables it.
        boolean checkForLogin = true;

        if (_editBoxPassword.getText() == null || _editBoxPassword.getText().length() <= 0) {
            checkForLogin = false;
        }

        _buttonLogin.setEnabled(checkForLogin);

    }

    /**
     * Sets the handler that startLogin calls. Without it, sign-in attempts only log.
     */
    public void setFragmentLoginEventHanlder(FragmentLoginEventHandler fragmentLoginEventHanlder) {

        this.mFragmentLoginEventHanlder = fragmentLoginEventHanlder;

    }

    /**
     * Slides the setup panel up into view. The panel is made INVISIBLE while the animation starts,
     * then VISIBLE. The animation is loaded with the activity's base context, so _context must be
     * a ContextWrapper, as any Activity is.
     */
    private void showSetupView() {

        Context context = ((ContextWrapper) _context).getBaseContext();

        Animation slideFromBottomToTop = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_to_top);
        _setupView.setVisibility(View.INVISIBLE);
        _setupView.startAnimation(slideFromBottomToTop);
        _setupView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the slide-down animation, then marks the panel GONE.
     */
    private void hideSetupView() {

        Context context = ((ContextWrapper) _context).getBaseContext();
        Animation slideFromTopToBottom;
        slideFromTopToBottom = AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom);
        _setupView.startAnimation(slideFromTopToBottom);
        _setupView.setVisibility(View.GONE);
    }
}
