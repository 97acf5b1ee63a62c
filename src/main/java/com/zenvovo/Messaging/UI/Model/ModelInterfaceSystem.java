/*
 * Holds the messaging UI's shared static state: the current activity, the live activity count, and
 * the exit, background, focus and PIN flags. It also reacts to named framework events by showing
 * dialogs or lock screens, or by resetting the app. startListenToFWApplicationEvents registers one
 * shared callback for a fixed list of event names, and that callback uses _currentActivity, so
 * setCurrentContext must have run before events arrive. Activity create and destroy calls keep a
 * count, and once it falls to zero after requstExitOnFinish the process ends. Warning dialogs pass
 * through a queue so one shows at a time. The permission helpers either request permissions or
 * open the app's settings page, depending on earlier refusals stored in preferences.
 */
package com.zenvovo.Messaging.UI.Model;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.PinLock;
import com.zenvovo.Messaging.PinLockForce;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.liststore.DomainListStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.View.Dialog.DialogBuilder;
import com.zenvovo.Messaging.UI.View.Dialog.WarningDialog;
import com.zenvovo.Messaging.controller.MainController;
import com.zenvovo.Messaging.notification.Notifications;
import com.zenvovo.compatibility.CortextActivity;
import com.zenvovo.imprivatalib.utility.DialerUtility;
import com.zenvovo.onesignmobile.OsmClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all activities read and write one copy of this state.
 */
public class ModelInterfaceSystem {

    static final private String TAG = "MIS";
    /**
     * Stays null until setApplicationStartupIntent stores an intent; nothing else here reads or
     * changes it.
     */
    private static Intent _startupIntent = null;
    /**
     * Handle returned by registerApplicationEventHandler; non-null means a handler is currently
     * registered, and stopListenToFWApplicationEvents hands it back and nulls it.
     */
    private static Object mSystemEventContext;

    /**
     * Incremented in onActivityCreate and decremented in onActivityDestroy, with no lower bound;
     * any value of zero or below counts as no activities left.
     */
    private static int _activityCount = 0;
    private static boolean _isStarted = false; //set once onApplicationStart() has run.
    private static boolean _isExiting = false;
    private static boolean _isExitingToCortext = false;
    private static boolean _isFrameworkInBackground = true;//app is initially in background
    private static boolean _isActivityInfocus = false;
    private static boolean _isPinAccepted = false;
    private static CortextActivity _currentActivity = null;
    /**
     * Written through the synchronized setter, but read without the lock in the
     * MAM-Request-Started branch.
     */
    private static boolean isMamRequestRunning = false;

    public static ApplicationInterface.SystemInterfaceCallbackWithSkips _systemInterfaceCallback = new ApplicationInterface.SystemInterfaceCallbackWithSkips() {
        // Event names to ignore, filled without duplicates by addEventSkips and emptied only when
        // a Directories-Refresh reports completed and success.
        ArrayList<String> eventSkips = new ArrayList<>();

        @Override
        public void onSystemEvent(String event_name, Object... event_parameters) {
            Log.d("SystemEvent", event_name);
            // The skip test runs before the parameters are read, so a skipped event changes no
            // state and shows nothing.
            if (eventSkips.contains(event_name)) {
                Log.d("SystemEvent", "Skipping event: " + event_name);
                return;
            }

            int titleId = 0;
            int messageId = 0;

            // The event's own arguments arrive as one array in the first varargs slot, so
            // parameters is that inner array and the branches index into it.
            Object[] parameters = (Object[]) event_parameters[0];
            if (event_name == null) {
                return;
            }
            // The inbox is hidden first in both paths; with the autologin preference set the user
            // gets a dialog, otherwise the application is reset at once.
            if ("Authentication-Failed".equals(event_name)) {
                //hide the inbox temporarily
                MainController.getInstance().hideInboxTemp();
                if (OnePreference.getPreferencesBoolean("autologin")) {
                    AlertDialog autologin_dialog = DialogBuilder.buildAutoLogoutDialogWithExit(_currentActivity);
                    autologin_dialog.show();
                } else {
                    ApplicationInterface.resetApplication(true);
                }

            } else if ("In-Background".equals(event_name)) {
                _isFrameworkInBackground = true;
            } else if ("In-Foreground".equals(event_name)) {
                _isFrameworkInBackground = false;
                // Only the Entered-Foreground-Completed stage clears notifications; other
                // foreground stages just update the flag.
                if ("Entered-Foreground-Completed".equals(parameters[0])) {
                    Notifications.clearNotification();
                }
            } else if ("Idle-Timeout".equals(event_name)) {
                // PIN acceptance is revoked on every idle timeout; if the lock screen is already
                // the current activity, only its fields are changed so it can be neither left nor
                // passed on to pin setup.
                setPinAccepted(false);
                if (_currentActivity == null) {
                    Log.d("activity-event", "_currentActivity is null, this should never happen");
                } else if (_currentActivity.getClass().equals(PinLockForce.class)) {
                    ((PinLockForce) _currentActivity)._allowExit = false;
                    ((PinLockForce) _currentActivity)._launchPinset = false;
                } else {
                    if (OnePreference.getPreferencesBoolean("pin-required") && !isFrameworkInBackground()) {
                        //show lock screen only while the app is in foreground
                        showLockScreen();
                    }
                }
            } else if ("Directories-Refresh".equals(event_name)) {
                // Needs at least two parameters: ("completed", "success") clears the skip list,
                // while a pair such as ("completed", "failure") leaves every skip in place.
                if (parameters != null && parameters.length >= 2) {
                    if (((String) parameters[0]).equals("completed") && ((String) parameters[1]).equals("success")) {
                        Log.d("SystemEvent", "Clearing skip event array.");
                        eventSkips.clear();
                    }
                }

            } else if ("Directory-Subscription-Added".equals(event_name)) {
                // parameters[1] fills the placeholder in the added_to_dir string, and the dialog
                // goes through the queue rather than showing directly.
                String msg = String.format(_currentActivity.getResources().getString(R.string.added_to_dir), parameters[1].toString());
                WarningDialog warning_dialog = new WarningDialog(_currentActivity, msg, false);
                showWarningDialog(warning_dialog);
            } else if ("Directory-Subscription-Removed".equals(event_name)) {
                // True when at least one domain identity exists; it becomes WarningDialog's third
                // argument, which the added-subscription case passes as false.
                boolean is_on_multi_user = ModelUtility.getNumberOfDomainIdentities() != 0;
                String msg = String.format(_currentActivity.getResources().getString(R.string.removed_from_dir_warning), parameters[1].toString());
                WarningDialog warning = new WarningDialog(_currentActivity, msg, is_on_multi_user);
                // Tapping outside does not close the dialog, so its exit path is the only way out.
                warning.setCanceledOnTouchOutside(false);

                warning.setOnExitListener(new WarningDialog.OnExitListener() {
                    @Override
                    public void onExit() {
                        // With one identity or none left, preferences and session data are
                        // cleared, the app is reset and logged out, and the process exits once the
                        // Logout callback arrives; with more, only the self-info store is
                        // refreshed.
                        if (ModelUtility.getNumberOfDomainIdentities() <= 1) {
                            OnePreference.clearMessagingPreferences(_currentActivity);
                            OnePreference.clearSingleSessionData(_currentActivity);

                            ApplicationInterface.resetApplication(false);
                            ApplicationInterface.logout(new ApplicationInterface.ApplicationActionCallback() {
                                @Override
                                public void onActionCallback(String action_name, Object... action_result) {
                                    if ("Logout".equals(action_name)) {
                                        System.exit(0);
                                    }
                                }
                            } , 0);
                        } else {
                            SelfInfoStore.getInstance().onContextDataChanged();
                        }
                    }
                });

                showWarningDialog(warning);
            } else if ("PIN-Policy-Changed".equals(event_name)) {
                // The policy string is stored whatever its value; any value other than no-pin
                // shows the dialog, but only while PinLock's running flag is false, and the flag
                // is set first so repeated events do not stack dialogs.
                if (parameters != null && parameters.length > 0) {
                    String strPolicy = parameters[0].toString();
                    OnePreference.updatePinPolicy(strPolicy);

                    if (!"no-pin".equals(strPolicy)) {
                        if (PinLock.getFlagPinLockRunning() == false) {
                            PinLock.setFlagPinLockRunning(true);
                            showPinPolicyChangedDialog();
                        }
                    }
                }
            } else if ("Outgoing-Message-Status-Changed".equals(event_name)) {
                // At least four parameters are needed; parameters[3] carries the reason, and only
                // four known reasons map to a title and message.
                if (parameters != null && parameters.length > 3) {
                    String extra_info = (String) parameters[3];
                    AlertDialog.Builder alertDialog = null;

                    if (extra_info != null) {
                        if (extra_info.equals("not-in-group")) {
                            alertDialog = new AlertDialog.Builder(_currentActivity);
                            titleId = R.string.error_compose_not_in_group_title;
                            messageId = R.string.error_compose_not_in_group_text;
                        } else if (extra_info.equals("too-many-addresses")) {
                            alertDialog = new AlertDialog.Builder(_currentActivity);
                            titleId = R.string.error_compose_too_many_participants_title;
                            messageId = R.string.error_compose_too_many_participants_text;
                        } else if (extra_info.equals("no-address")) {
                            alertDialog = new AlertDialog.Builder(_currentActivity);
                            titleId = R.string.error_compose_empty_recipient_list_title;
                            messageId = R.string.error_compose_empty_recipient_list_text;
                        } else if (extra_info.equals("image-upload-failed")) {
                            alertDialog = new AlertDialog.Builder(_currentActivity);
                            titleId = R.string.error_compose_image_upload_failed_title;
                            messageId = R.string.error_compose_image_upload_failed_text;
                        }
                    }

                    // The builder is non-null only when a known reason matched, so titleId and
                    // messageId hold real resource ids here; a null or unknown reason shows
                    // nothing.
                    if (alertDialog != null) {
                        alertDialog.setTitle(titleId);
                        alertDialog.setMessage(messageId);
                        alertDialog.setPositiveButton(android.R.string.ok, null);
                        alertDialog.create().show();
                    }
                }
            } else if ("Stream-Error-Conflict".equals(event_name)) {
                // The dialog is skipped while the activity is finishing, because showing a dialog
                // on a finishing activity can fail.
                if (!_currentActivity.isFinishing())
                    DialogBuilder.buildSingleSharedSignOnError(_currentActivity).show();

            } else if ("Device-Class-Not-Enabled".equals(event_name)) {
                AlertDialog no_mobile_access = DialogBuilder.buildNoMobileAccessErrorDialog(_currentActivity);
                no_mobile_access.show();
            } else if ("MAM-Request-Failed".equals(event_name)) {
                AlertDialog alert = DialogBuilder.buildErrorDialog(_currentActivity, _currentActivity.getString(R.string.error_mam_server_title),
                        _currentActivity.getString(R.string.error_mam_server_body), _currentActivity.getString(android.R.string.ok));
                alert.show();
            } else if ("MAM-Request-Started".equals(event_name)) {
                // Started sets the flag and Complete clears it; Failed shows an error and leaves
                // the flag as it is.
                if (!isMamRequestRunning) {
                    ModelInterfaceSystem.setMamRequestRunning(true);
                }
            } else if ("MAM-Request-Complete".equals(event_name)) {
                ModelInterfaceSystem.setMamRequestRunning(false);
            }
        }

        @Override
        public void addEventSkips(String[] eventNames) {
            for (String event : eventNames) {
                if (!eventSkips.contains(event)) {
                    Log.d("SystemEvent", "Adding skip event: " + event);
                    eventSkips.add(event);
                }
            }
        }
    };

    /**
     * Sets the dialer utility's location to US, marks the app as started, and moves the background
     * flag to foreground.
     */
    public static void onApplicationStart() {
        DialerUtility.setLocation("US");
        _isStarted = true;
        _isFrameworkInBackground = false;
    }


    /**
     * The first activity to be created runs the start-up step lazily; later activities only add to
     * the count.
     */
    public static void onActivityCreate(CortextActivity activity) {
        if (!_isStarted) {
            onApplicationStart();
        }
        _activityCount++;
    }

    synchronized public static void setMamRequestRunning(boolean running) {
        isMamRequestRunning = running;
    }

    /**
     * Tells the Python layer to drop this activity's context cache; when the count reaches zero or
     * below and an exit was requested, it destroys the application, disconnects osmClient if one
     * exists, and ends the process, while with no exit request the process keeps running.
     */
    public static void onActivityDestroy(CortextActivity activity) {
        _activityCount--;
        //remove the context cache from api layer
        if (activity != null) {
            PYTHON_MESSAGING_APPLICATION.onContextDestroyed(activity);
        }
        if (_activityCount <= 0) {
            if (isExiting()) {
                PYTHON_MESSAGING_APPLICATION.onApplicationDestroy();
                if (osmClient != null)
                    osmClient.disconnect();
                System.exit(0);
            }
        }
    }


    public static void setApplicationStartupIntent(Intent intent) {
        _startupIntent = intent;
    }

    public static void setCurrentContext(CortextActivity current) {
        _currentActivity = current;
    }

    public static void setPinAccepted(boolean accepted) {
        _isPinAccepted = accepted;
    }


    public static Intent getApplicationStartupIntent() {
        return _startupIntent;
    }


    public static CortextActivity getCurrentContext() {
        return _currentActivity;
    }


    public static boolean isStarted() {
        return _isStarted;
    }


    public static boolean isExiting() {
        return _isExiting;
    }


    public static boolean isExitingToCortext() {
        return _isExitingToCortext;
    }


    public static boolean isFrameworkInBackground() {
        return _isFrameworkInBackground;
    }


    public static boolean isCortextInfocus() {
        return _isActivityInfocus;
    }


    /**
     * Returns the value just stored, so callers can set the flag and test it in one expression.
     */
    public static boolean setCortextInfocus(boolean on_focus) {
        _isActivityInfocus = on_focus;
        return _isActivityInfocus;
    }


    public static boolean isPinAccepted() {
        return _isPinAccepted;
    }


    /**
     * Only sets the flag; the exit happens later, when the last activity is destroyed.
     */
    public static void requstExitOnFinish() {
        _isExiting = true;
    }


    public static void requestExitToCortext(boolean exitToCortext) {
        _isExitingToCortext = exitToCortext;
    }


    /**
     * PIN acceptance is cleared before the lock screen starts; SINGLE_TOP reuses a PinLockForce
     * already on top instead of stacking a second one.
     */
    public static void showLockScreen() {
        setPinAccepted(false);
        final Intent lockIntent = new Intent(_currentActivity, PinLockForce.class);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        _currentActivity.startActivity(lockIntent);
    }


    /**
     * Records policy_changed in preferences, then queues a dialog whose Continue button opens
     * PinLock with allow_exit false and dismisses the dialog, which lets the queue show its next
     * entry.
     */
    public static void showPinPolicyChangedDialog() {
        OnePreference.setPreferences("policy_changed", true);
        final AlertDialog pinPolicyChangedPopup = DialogBuilder.buildSecurityPolicyChangedDialog(_currentActivity);
        pinPolicyChangedPopup.setButton(DialogInterface.BUTTON_POSITIVE, _currentActivity.getResources().getString(R.string.label_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(_currentActivity, PinLock.class);
                intent.putExtra("allow_exit", false);
                _currentActivity.startActivity(intent);
                pinPolicyChangedPopup.dismiss();
            }
        });

        showWarningDialog(pinPolicyChangedPopup);
    }


    public static boolean hadLoggedIn() {
        // Reads a boolean preference under a fixed key and returns it unchanged.
        boolean flag = OnePreference.getPreferencesBoolean("LKJH123FDSAhsh334513");

        return flag;
    }

    /**
     * Armed by toShowSlownessWarning; it clears itself when run, so each arming shows at most one
     * warning.
     */
    static Runnable _showSlownessWarning;

    /**
     * Does nothing unless a warning has been armed since it last ran.
     */
    public static void showSlowDirectoryLoadingWarning() {
        if (_showSlownessWarning != null)
            _showSlownessWarning.run();
    }

    public static void createNotificationChannel() {
        // Initialize notification channels
        new Thread(new Runnable() {
            @Override
            public void run() {
                Notifications.getInstance(getCurrentContext()).
                        notificationChannelInit(getCurrentContext());
            }
        }).start();
    }

    public static void toShowSlownessWarning() {
        // When run, the runnable flags the directory-load change on NetworkStatusManager, disarms
        // itself, and queues an error dialog built from the current activity's strings.
        _showSlownessWarning = new Runnable() {
            @Override
            public void run() {
                NetworkStatusManager.getInstance().enableDirLoadChanged(true);
                _showSlownessWarning = null;

                AlertDialog warningDialog = DialogBuilder.buildErrorDialog(_currentActivity,
                        _currentActivity.getString(R.string.directory_sync_title),
                        _currentActivity.getString(R.string.directory_sync_warning),
                        _currentActivity.getString(R.string.label_ok));

                ModelInterfaceSystem.showWarningDialog(warningDialog);
            }
        };
    }

    /**
     * Its first entry is the dialog on screen; later entries wait their turn.
     */
    private static final List<Dialog> dialogQueue = new ArrayList<Dialog>();

    /**
     * Null is ignored, and a dialog already queued is not added twice; it is shown only when it is
     * the sole entry, so with A on screen a new B waits until A is dismissed.
     */
    public static void showWarningDialog(Dialog warning_dialog) {
        if (warning_dialog == null)
            return;

        if (!dialogQueue.contains(warning_dialog))
            dialogQueue.add(warning_dialog);

        if (dialogQueue.size() == 1)
            warning_dialog.show();

        // Every dismissal removes the queue's first entry and shows the new first entry, if any.
        warning_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogQueue.remove(0);
                if (dialogQueue.size() > 0)
                    dialogQueue.get(0).show();
            }
        });
    }

    public static void startListenToFWApplicationEvents() {
        // Any earlier registration is removed first, so repeated calls leave just one handler; the
        // names listed match the branches in onSystemEvent.
        stopListenToFWApplicationEvents();

        mSystemEventContext = ApplicationInterface.registerApplicationEventHandler(
                getFWEventsHandler(),
                "Authentication-Failed",
                "In-Background",
                "In-Foreground",
                "Idle-Timeout",
                "Directories-Refresh",
                "Directory-Subscription-Added",
                "Directory-Subscription-Removed",
                "PIN-Policy-Changed",
                "Outgoing-Message-Status-Changed",
                "Stream-Error-Conflict",
                "Device-Class-Not-Enabled",
                "MAM-Request-Failed",
                "MAM-Request-Started",
                "MAM-Request-Complete");
    }


    public static void stopListenToFWApplicationEvents() {
        // A no-op when nothing is registered; the handle is forgotten whatever the unregister call
        // returns.
        if (mSystemEventContext != null) {
            boolean result = ApplicationInterface.unregisterApplicationEventHandler(mSystemEventContext);
            Log.d("ModelInterfaceSystem", "unregister event handler result: " + result);
            mSystemEventContext = null;
        }
    }

    public static ApplicationInterface.SystemInterfaceCallbackWithSkips getFWEventsHandler() {
        return _systemInterfaceCallback;
    }

    public static void UpdatePinSuppression(boolean call_flag) {
        ApplicationInterface.suppressPinPolicy(call_flag);
    }

    private static Bitmap GlobalDomainIcon = null;

    public static Bitmap getGlobalDomainIcon() {
        // Decoded once from the current activity's resources and then reused for the life of the
        // process.
        if (GlobalDomainIcon == null) {
            Resources res = _currentActivity.getResources();
            GlobalDomainIcon = BitmapFactory.decodeResource(res, R.drawable.directory);
        }
        return GlobalDomainIcon;
    }

    private static CharSequence HomeDomainKey;

    public static CharSequence getFederationName() {
        return DomainListStore.FederatedDomainList.getInstance().getFederationName();
    }

    public static boolean isFederated() {
        CharSequence new_name = getFederationName();
        // True only when the federation name is non-null and non-empty.
        return (new_name != null && new_name.length() != 0);
    }

    public static CharSequence getHomeDomainKey() {
        // Fetched again from SelfInfoStore while the cached value is null or equal to
        // OneContact.DefaultEmptyString; once it holds another value it stays cached.
        if (HomeDomainKey == null || OneContact.DefaultEmptyString.equals(HomeDomainKey))
            HomeDomainKey = SelfInfoStore.getInstance().getContact().getHomeDomainKey();

        return HomeDomainKey;
    }

    public static boolean isAllLoaded() {
        return DomainListStore.FederatedDomainList.getInstance().isAllLoaded();
    }

    public static JSONObject getAuthInfo() {
        // Asks for three attributes of Current-User-Contact in this order and maps them to
        // user-name, jid and credential, plus the stored device-uuid; it returns null if the
        // lookup returns null or a put throws.
        Object[] current_user = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("Current-User-Contact", null, new String[]{"Username", "ID", "Current_User_Xmpp_Credential"});
        if (current_user != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user-name", current_user[0].toString());
                jsonObject.put("jid", current_user[1].toString());
                jsonObject.put("credential", current_user[2].toString());
                jsonObject.put("device-uuid", OnePreference.getPreferencesString("device-uuid"));
            } catch (JSONException e) {
                return null;
            }
            return jsonObject;
        } else {
            return null;
        }
    }

    private static OsmClient osmClient = null;

    public static OsmClient getOsmSession() {
        // Created on the first call with the current activity, then reused; onActivityDestroy
        // disconnects it when the process exits.
        if (osmClient == null) {
            osmClient = new OsmClient(getCurrentContext(), null);
        }
        return osmClient;
    }

    /**
     * result becomes false when any permission other than READ_CONTACTS or POST_NOTIFICATIONS is
     * missing: with CAMERA and READ_CONTACTS both denied it is false, with only READ_CONTACTS
     * denied it stays true and no request is made.
     */
    public static boolean checkPermition(String[] permission, boolean isForce) {
        boolean result = true;
        boolean permanentDeny = false;
        for (int i = 0; i < permission.length; i++) {
            if (_currentActivity.checkSelfPermission(permission[i]) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "PERMISSION_DENIED - " + permission[i]);
                if (!Manifest.permission.READ_CONTACTS.equals(permission[i]) &&
                        !Manifest.permission.POST_NOTIFICATIONS.equals(permission[i])) {
                    // contact read permission and notification permission are optional
                    result = false;
                }
                // permanentDeny is passed in and returned, so once one permission sets it, it
                // stays true for the rest of the loop.
                permanentDeny = checkPreferencesForPermissionStatus(permission[i], isForce, permanentDeny);
            } else {
                Log.d("Permission", "PERMISSION_GRANTED - " + permission[i]);
            }
        }

        callRequestPermission(permission, result, isForce, permanentDeny);
        Log.d(TAG, "checkPermition: result = " + result);
        return result;
    }

    private static void callRequestPermission(String[] permission, boolean result,
                                              boolean isForce, boolean permanentDeny) {

        // Acts only when a required permission is missing and the caller forces it: a permanent
        // refusal opens the app's settings page, otherwise the whole array is requested with
        // request code 0.
        if (!result) {
            if (isForce) {
                if (permanentDeny) {
                    getCurrentContext()
                            .startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getCurrentContext().getPackageName(), null)));
                } else {
                    getCurrentContext().requestPermissions(permission, 0);
                }
            }
        }
    }

    private static boolean checkPreferencesForPermissionStatus(String permission,
                                                               boolean isForce, boolean permanentDeny) {
        // Applies only when forcing and no rationale is due; the first such check records the
        // permission in preferences, and a later one counts as a permanent refusal, while other
        // cases return permanentDeny unchanged.
        if (isForce && !getCurrentContext().shouldShowRequestPermissionRationale(permission)) {
            if (!OnePreference.getPreferencesBoolean(getCurrentContext(), permission, false)) {
                Log.d(TAG, "FIRST TIME Query for permission - " + permission);
                OnePreference.setPreferencesBoolean(getCurrentContext(), permission, true);
            } else {
                Log.d(TAG, "USER said DON'T ASK ME AGAIN!!! for " + permission);
                permanentDeny = true;
            }
        }
        return permanentDeny;
    }

    public static AlertDialog permissionDialog = null;

    public static boolean mayRequestPermissions(boolean isForce) {
        // Any open permission dialog is closed first; the new one is stored in permissionDialog so
        // the next call can close it.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            Log.d(TAG, " start check permissions");
            List<String> list = new ArrayList<>();
            list.add(Manifest.permission.READ_CONTACTS);
            list.add(Manifest.permission.CALL_PHONE);
            list.add(Manifest.permission.READ_PHONE_STATE);
            list.add(Manifest.permission.CAMERA);
            // WRITE_EXTERNAL_STORAGE is checked only below API 31, and POST_NOTIFICATIONS only
            // from API 33, where the runtime permission exists.
            if (Build.VERSION.SDK_INT < 31) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (Build.VERSION.SDK_INT > 32) {
                list.add(Manifest.permission.POST_NOTIFICATIONS);
            }

            boolean result = checkPermition(list.toArray(new String[list.size()]), isForce);
            if (!result) {
                Log.d(TAG, "show PermissionDialog");
                permissionDialog = DialogBuilder.permissionRequestDialog(getCurrentContext());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channels are set up only when every required permission is granted
                // on API 26 or later.
                createNotificationChannel();
            }
            return result;
        }
    }
}
