/*
 * Base activity that ties each screen's lifecycle to the shared model and the messaging runtime.
 * The first onCreate in the process reads the device ID, registers a one-time framework-ready
 * signal handler and starts or re-points the runtime. Every onCreate and onResume records this
 * activity as the model's current context. Lifecycle and focus events decide when the runtime
 * hears that the app is visible or hidden, and onStart, onRestart and onResume finish the activity
 * while the model reports an exit. Home and back presses can request an application exit,
 * controlled by subclass setters or an intent extra.
 */
package com.zenvovo.compatibility;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.PinLockForce;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.BaseLogger;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.NetworkStatusManager;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.imprivatalib.utility.SystemUtility;

public class CortextActivity extends FragmentActivity {
    /**
     * This is a string, not a boolean. It is set to "True" in onCreate and onResume and to "False"
     * in onPause, and it is shared by all instances.
     */
    static public String _IsInForegroundMode = "False";
    public static final String KEY_ACTIVITY_TITLE = "activity_title";
    /**
     * Filled once per process in onCreate and read through getAndoridID.
     */
    public static String androidId;
    public static final String KEY_SEARCh_DOMAIN = "search_domain";
    public static final String KEY_EXIT_APPLICATION_ON_BACK = "exit_application_on_back";

    /**
     * By default, home finishes the activity, and neither home nor back requests an application
     * exit.
     */
    protected boolean _bFinishActivitryOnHome = true;
    protected boolean _bExitApplicationOnBack = false;

    /**
     * Set the Activity to exit the application when it is left via the back
     * button or the home action item.
     * 
     * @param exit
     *            <b>True</b> to request the application exit when this
     *            activity is left. <br>
     *            <b>False</b> to ensure the application continues running.
     */
    public void setExitApplicationOnBack(boolean exit) {
        _bExitApplicationOnBack = exit;
    }

    /**
     * Set whether or not to finish the Activity in question when its
     * android.R.id.home action item is clicked on (ie. the actionbar app item is
     * clicked).
     * 
     * @param finish
     *            <b>True</b> to finish the activity.
     *            <b>False</b> to simply ignore
     *            the event.
     */
    public void setFinishActivityOnHomeClicked(boolean finish) {
        _bFinishActivitryOnHome = finish;
    }

    @Override
    public void setContentView(int resLayoutId) {
        super.setContentView(resLayoutId);
        // Release builds mark the window secure, which keeps its content out of screenshots and
        // non-secure displays. Debuggable builds skip this. Only this setContentView overload
        // applies the flag.
        if (!SystemUtility.isDebuggable(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * The field is static, so the framework-ready signal reaches whichever handler was set most
     * recently by any activity, even one set after registration.
     */
    private static PYTHON_MESSAGING_APPLICATION.SystemSignalHandler _frameworkReadyHandler;

    protected void setFrameworkReadyHandler(PYTHON_MESSAGING_APPLICATION.SystemSignalHandler handler) {
        _frameworkReadyHandler = handler;
    }

    protected void _handleFrameworkReady() {
        if (_frameworkReadyHandler != null) {
            _frameworkReadyHandler.onSystemSignal("Framework-Ready");
        }
    }

    /**
     * Static and never reset, so the runtime setup below runs once per process, not once per
     * activity.
     */
    protected static boolean _isFrameworkInitialized = false;

    public static String getAndoridID() {

        return androidId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        _IsInForegroundMode = "True";

        if (androidId == null) {
            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // When Settings.Secure gives null or empty, a fixed fallback string is used, so
            // androidId is never null after onCreate.
            if (androidId == null || androidId.length() == 0) {
                androidId = "1fb63b4cd5e4b9a1";
            }
        }
        if (!_isFrameworkInitialized) {
            _isFrameworkInitialized = true;
            // The handler declares itself a once-handler and forwards only "Framework-Ready",
            // calling whatever handler is stored at that moment.
            PYTHON_MESSAGING_APPLICATION.Set_System_Signal_Handler(new PYTHON_MESSAGING_APPLICATION.SystemSignalHandler() {
                @Override
                public final boolean isOnceHandler() {
                    return true;
                }

                @Override
                public void onSystemSignal(String signalName) {
                    if ("Framework-Ready".equals(signalName)) {
                        _handleFrameworkReady();
                    }
                }
            });
            boolean DebugMode = false;
            // Debug mode is true only when the preference exists and holds true. A missing key
            // leaves it false.
            if (OnePreference.preferenceContains(this, "LKJH123FDSAhsh33456")) {
                boolean onOffVal = OnePreference.getPreferencesBoolean(this, "LKJH123FDSAhsh33456", false);
                DebugMode |= onOffVal;
            }
            // If the runtime already holds an activity, it is pointed at this one instead of being
            // initialized again.
            if (PYTHON_MESSAGING_APPLICATION.Activity == null) {
                PYTHON_MESSAGING_APPLICATION.Initialize(this, getIntent(), savedInstanceState, DebugMode);
            } else {
                PYTHON_MESSAGING_APPLICATION.Activity = this;
            }
        }

        super.onCreate(savedInstanceState);

        // setup interfaces to model
        ModelInterfaceSystem.onActivityCreate(this);
        // Setting the current context here and again in onResume keeps it on the visible activity.
        // CortextReceiver and isTopActivity both read it.
        ModelInterfaceSystem.setCurrentContext(this);
        ApplicationInterface.initialize();

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        // getBoolean defaults to false, so an intent with extras but without this key turns
        // exit-on-back off.
        if (this.getIntent().getExtras() != null) {
            _bExitApplicationOnBack = this.getIntent().getExtras().getBoolean(KEY_EXIT_APPLICATION_ON_BACK);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        generateActivityEventLog("");

        ModelInterfaceSystem.setCurrentContext(this);

        PYTHON_MESSAGING_APPLICATION.onContextStarted(this);

        // Runs on every resume, but it signals visibility only when the keyguard is off and the
        // screen is on.
        bringToForeground();

        // A full exit finishes every activity as it resumes. An exit to the main screen finishes
        // everything except cortext and PinLockForce, and finishes PinLockForce only when its
        // _allowExit is set. Exact class comparison means subclasses of those two are finished.
        if ((ModelInterfaceSystem.isExiting())) {
            finish();
        } else if (ModelInterfaceSystem.isExitingToCortext()) {
            if (getClass().equals(PinLockForce.class)) {
                if (((PinLockForce) this)._allowExit) {
                    finish();
                }
            } else if (!getClass().equals(PinLockForce.class) && !getClass().equals(cortext.class)) {
                finish();
            }
        }
        _IsInForegroundMode = "True";
    }

    @Override
    public void onStart() {
        super.onStart();
        generateActivityEventLog("");

        if (ModelInterfaceSystem.isExiting()) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        generateActivityEventLog("");
        // Pausing tells the runtime this context is gone, pairing with onContextStarted in
        // onResume.
        PYTHON_MESSAGING_APPLICATION.onContextDestroyed(this);
        _IsInForegroundMode = "False";

    }

    @Override
    public void onRestart() {
        super.onRestart();
        generateActivityEventLog("");
        if (ModelInterfaceSystem.isExiting()) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        generateActivityEventLog("");

        // Reports the app hidden only if this activity's class still matches the current context.
        sendToBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        generateActivityEventLog("");

        ModelInterfaceSystem.onActivityDestroy(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        generateActivityEventLog("Has Focus: " + hasFocus);

        ModelInterfaceSystem.setCortextInfocus(hasFocus);

        // Losing focus counts as going to the background only when the screen is off or the
        // keyguard is on. Other focus losses with the screen on and unlocked change nothing.
        if (hasFocus) {
            bringToForeground();
        } else {
            if (!SystemUtility.isScreenOn(this)) {
                sendToBackground();
            } else if (SystemUtility.isKeygaurdOn(this)) {
                sendToBackground();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base result is ignored. Only the home item is handled, and it returns true even when
        // finishing is turned off.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                // The two flags act independently, so home can request an exit without finishing,
                // or finish without requesting an exit.
                if (_bExitApplicationOnBack) {
                    Log.d("activity-event", "Request exit application");
                    ModelInterfaceSystem.requstExitOnFinish();
                }
                if (_bFinishActivitryOnHome == true) {
                    finish();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        PYTHON_MESSAGING_APPLICATION.onUserInteraction();
    }

    @Override
    public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
        // The recent-tasks thumbnail is drawn from a fixed drawable at the canvas origin with an
        // identity matrix, so it is unscaled. Returning true reports that the bitmap was drawn.
        Bitmap thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.cortext_thumbnail);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(thumbnail, matrix, null);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The exit request is made after the base back handling has run.
        super.onBackPressed();
        if (_bExitApplicationOnBack) {
            ModelInterfaceSystem.requstExitOnFinish();
        }
    }

    /**
     * The keyguard is checked first, then the screen. Only when neither blocks does it stamp the
     * network status change time and tell the runtime the app is visible.
     */
    private void bringToForeground() {
        if (SystemUtility.isKeygaurdOn(this)) {
            generateActivityEventLog("Handset's keyguard is active");
        } else if (!SystemUtility.isScreenOn(this)) {
            generateActivityEventLog("Screen is off");
        } else {
            generateActivityEventLog("Send validus runtime in-foreground event. xxxxxxxx Push Notification STOPPED.");
            generateActivityEventLogSimple("Send validus runtime in-foreground event");
            NetworkStatusManager.getInstance().setmStatusChangedTime(System.currentTimeMillis());
            PYTHON_MESSAGING_APPLICATION.onApplicationVisible();
        }
    }

    private void sendToBackground() {
        // The check compares classes, not instances, so another instance of the same class as the
        // current context also passes.
        if (isTopActivity()) {
            generateActivityEventLog("Send validus runtime in-background event. >>>>>>>> Push Notification STARTED.");
            generateActivityEventLogSimple("Send validus runtime in-background event");
            PYTHON_MESSAGING_APPLICATION.onApplicationHidden();
        }
    }

    private boolean isInBackground() {
        return ModelInterfaceSystem.isFrameworkInBackground();
    }

    private boolean isTopActivity() {
        return (ModelInterfaceSystem.getCurrentContext() != null && this.getClass().equals(ModelInterfaceSystem.getCurrentContext().getClass()));
    }

    private void generateActivityEventLogSimple(String content) {
        BaseLogger.DefaultLogger.DebugLog("activity-event", String.format("%s", content));
    }

    /**
     * Each log line records the calling method name, this class, the given text, the model's
     * background flag and whether this activity is the task root.
     */
    private void generateActivityEventLog(String content) {
        BaseLogger.DefaultLogger.DebugLog(
                "activity-event",
                String.format("%s - %s - %s - In Background: %s - IsTaskRoot: %s",
                        SystemUtility.getCallingMethodName(),
                        this.getClass(),
                        content,
                        isInBackground(),
                        isTaskRoot()));
    }
}
