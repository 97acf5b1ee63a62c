package com.zenvovo.Messaging;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Drives the app as a user does, under Robolectric: starts the launcher activity, follows every
 * activity the app starts (CLEAR_TOP, CLEAR_TASK and single-top included), finishes and resumes
 * activities as Android would, and reads what the screen shows.
 */
public class App {

    /** Thrown instead of ending the JVM when the app calls System.exit. */
    public static class Exit extends SecurityException {
        Exit() { super("System.exit"); }
    }

    private final List<ActivityController<? extends Activity>> _stack = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> _resumed = new HashSet<>();
    public boolean exited;
    /** Intents the app sent outside itself (a browser, the dialer...), in order; none is started. */
    public final List<Intent> outside = new ArrayList<>();
    /** Whether the companion sign-on app (com.zenvovo.imda) is on the device; by default it is not. */
    public static boolean signOnAppInstalled;
    private static volatile boolean _exitCalled;

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) {
                // Only the app's own calls are stopped; the test runner still ends its JVM.
                for (StackTraceElement frame : Thread.currentThread().getStackTrace())
                    if (frame.getClassName().startsWith("com.zenvovo.") && !frame.getClassName().startsWith(App.class.getName())) {
                        // noted here too: the app may catch what System.exit throws (a catch of Throwable)
                        _exitCalled = true;
                        throw new Exit();
                    }
            }
        });
    }

    public static App launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static App launch(Intent intent) {
        useWifi();
        if (!signOnAppInstalled)
            shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                    new ComponentName("com.zenvovo.imda", "com.zenvovo.imda.IMDAService"));
        App app = new App();
        if (intent.getComponent() == null)
            intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cortext.class));
        app.start(intent);
        return app.settle();
    }

    /**
     * The launcher starts the app again after its process ended (System.exit). A JVM can't drop the
     * app's classes, so the process-wide flags a new process starts with are set back (activity
     * count, started and exiting flags, PIN accepted); the device's stored data and the server stay.
     */
    public static App relaunch() {
        for (String flag : new String[] {"_isStarted", "_isExiting", "_isExitingToCortext", "_isPinAccepted"})
            ReflectionHelpers.setStaticField(ModelInterfaceSystem.class, flag, false);
        ReflectionHelpers.setStaticField(ModelInterfaceSystem.class, "_activityCount", 0);
        return launch();
    }

    /** Another app (a browser following a link, say) starts this intent in the running app. */
    public App open(Intent intent) {
        start(intent);
        return settle();
    }

    /** The device is on a Wi-Fi network (Robolectric's default network has no type name). */
    static void useWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** The activity on top. */
    public Activity top() {
        return _stack.isEmpty() ? null : _stack.get(_stack.size() - 1).get();
    }

    public <T extends Activity> T top(Class<T> cls) {
        Activity top = top();
        if (!cls.isInstance(top))
            throw new AssertionError("on top: " + (top == null ? "nothing" : top.getClass().getSimpleName()) + ", expected " + cls.getSimpleName() + "\n" + texts());
        return cls.cast(top);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null)
            view = top().findViewById(id);
        if (view == null)
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " on " + top().getClass().getSimpleName());
        return (T) view;
    }

    public App click(int id) {
        View view = view(id);
        if (!view.performClick())
            throw new AssertionError("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " took no click");
        return settle();
    }

    /** Clicks the shown view whose text is the given one. */
    public App clickText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null)
            view = find(top().getWindow().getDecorView(), text);
        if (view == null)
            throw new AssertionError("nothing shows \"" + text + "\"\n" + texts());
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent())
            if (row.getParent() instanceof AdapterView) {
                // a row of a list (a dialog's items, say): the list takes the tap
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return settle();
            }
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
        return settle();
    }

    /** Picks a section of the main screen from the action bar's navigation list ("Settings"...). */
    public App nav(String section) {
        int position = java.util.Arrays.asList(top().getResources().getStringArray(R.array.locations)).indexOf(section);
        run(() -> top().getActionBar().setSelectedNavigationItem(position));
        return settle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** On Login: types a seeded user's login and password and taps Sign in. */
    public App signIn(String login, String password) {
        return type(R.id.login_edit_username, login).type(R.id.login_edit_invite, password).click(R.id.login_button_signin);
    }

    /** Taps a code on the PIN pad of the PIN screens. */
    public App enterPin(String code) {
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char digit : code.toCharArray())
            click(keys[digit - '0']);
        return this;
    }

    /** A finger swipe on a view, from one height of the screen to another (pixels), over 100 ms. */
    public App swipe(int id, float fromY, float toY) {
        View view = view(id);
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 25 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
        return settle();
    }

    /** A finger tap on a view at a height of the screen (pixels). */
    public App tap(int id, float y) {
        return swipe(id, y, y);
    }

    public App type(int id, String text) {
        EditText edit = view(id);
        edit.setText(text);
        return settle();
    }

    /** The back key, as the activity on top gets it (its onKeyDown first, then onBackPressed). */
    public App back() {
        run(() -> {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        });
        return settle();
    }

    /** Runs the main looper and follows the activities the app started or finished. */
    public App settle() {
        for (int round = 0; round < 50; round++) {
            run(ShadowLooper::idleMainLooper);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                start(next);
                continue;
            }
            boolean topGone = false;
            for (int i = _stack.size() - 1; i >= 0; i--) {
                if (_stack.get(i).get().isFinishing()) {
                    topGone |= i == _stack.size() - 1;
                    remove(i);
                }
            }
            if (topGone) {
                resumeTop();
                continue;
            }
            return this;
        }
        throw new AssertionError("the app keeps starting activities");
    }

    private void start(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!_stack.isEmpty())
                remove(_stack.size() - 1);
        }
        int existing = -1;
        for (int i = 0; i < _stack.size(); i++)
            if (_stack.get(i).get().getClass() == cls)
                existing = i;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || cls == cortext.class || cls == PinLockForce.class;
        if (existing >= 0 && (clearTop || (singleTop && existing == _stack.size() - 1))) {
            while (_stack.size() - 1 > existing)
                remove(_stack.size() - 1);
            ActivityController<? extends Activity> controller = _stack.get(existing);
            if (_resumed.contains(controller)) {
                run(() -> controller.pause().newIntent(intent).resume().topActivityResumed(true));
            } else {
                run(() -> controller.newIntent(intent).restart().start().resume().visible().topActivityResumed(true));
                _resumed.add(controller);
            }
        } else {
            pauseTop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            _stack.add(controller);
            run(() -> controller.create());
            // An activity that finishes in onCreate goes straight to onDestroy, as on Android.
            if (!controller.get().isFinishing()) {
                _resumed.add(controller);
                run(() -> controller.start().postCreate(null).resume().visible().topActivityResumed(true));
            }
        }
    }

    private void pauseTop() {
        if (_stack.isEmpty())
            return;
        ActivityController<? extends Activity> top = _stack.get(_stack.size() - 1);
        if (_resumed.remove(top))
            run(() -> top.pause().stop());
    }

    private void resumeTop() {
        if (_stack.isEmpty())
            return;
        ActivityController<? extends Activity> top = _stack.get(_stack.size() - 1);
        if (_resumed.add(top))
            run(() -> top.restart().start().resume().visible().topActivityResumed(true));
    }

    private void remove(int index) {
        ActivityController<? extends Activity> done = _stack.remove(index);
        boolean resumed = _resumed.remove(done);
        run(() -> {
            if (!done.get().isFinishing())
                done.get().finish();
            if (resumed)
                done.pause().stop();
            done.destroy();
        });
    }

    private void run(Runnable step) {
        try {
            step.run();
        } catch (Exit e) {
            exited = true;
        }
        if (_exitCalled) {
            _exitCalled = false;
            exited = true;
        }
    }

    /** Every text shown: the top activity's views, a showing dialog and the latest toast. */
    public String texts() {
        StringBuilder out = new StringBuilder();
        if (top() != null)
            collect(top().getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog] ");
            collect(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getLatestToast() != null)
            out.append("[toast] ").append(ShadowToast.getTextOfLatestToast());
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0)
                out.append(text).append(" | ");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
