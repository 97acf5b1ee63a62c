package com.zenvovo.Messaging;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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
    /** For each activity started over another: the one that started it and the intent it sent. */
    private final Map<ActivityController<? extends Activity>, ActivityController<? extends Activity>> _callers = new HashMap<>();
    private final Map<ActivityController<? extends Activity>, Intent> _intents = new HashMap<>();
    public boolean exited;
    /** Activities of other apps the app started (browser, system settings...), in order; they are not run. */
    public final List<Intent> outside = new ArrayList<>();
    /** Whether the companion sign-on app (com.zenvovo.imda) is on the device; by default it is not. */
    public static boolean signOnAppInstalled;

    static {
        // Spinners tell their listener of a selection on layout and only when it changed, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) {
                // Only the app's own calls are stopped; the test runner still ends its JVM.
                for (StackTraceElement frame : Thread.currentThread().getStackTrace())
                    if (frame.getClassName().startsWith("com.zenvovo.") && !frame.getClassName().startsWith(App.class.getName()))
                        throw new Exit();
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
        app.start(intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cortext.class)));
        return app.settle();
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
        View view = find(top().getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing())
            view = find(dialog.getWindow().getDecorView(), text);
        return tap(view, text);
    }

    /** Clicks the view of the showing dialog whose text is the given one (the screen behind may show it too). */
    public App clickDialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return tap(dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null, text);
    }

    private App tap(View view, String text) {
        if (view == null)
            throw new AssertionError("nothing shows \"" + text + "\"\n" + texts());
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // a row of a list: the list takes the tap
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return settle();
            }
            view = (View) view.getParent();
        }
        view.performClick();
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

    /** Taps a code on the PIN pad of the PIN screens. */
    public App enterPin(String code) {
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char digit : code.toCharArray())
            click(keys[digit - '0']);
        return this;
    }

    public App type(int id, String text) {
        EditText edit = view(id);
        edit.setText(text);
        return settle();
    }

    public App back() {
        run(() -> top().onBackPressed());
        return settle();
    }

    /** The user presses Home: the app's screen goes to the background (paused, stopped). */
    public App home() {
        pauseTop();
        return settle();
    }

    /** Runs the main looper and follows the activities the app started or finished. */
    public App settle() {
        for (int round = 0; round < 50; round++) {
            run(ShadowLooper::idleMainLooper);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && (next.getComponent() == null || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))) {
                outside.add(next);
                continue;
            }
            if (next != null) {
                start(next);
                continue;
            }
            // As Android does: the finished ones pause, the one below gets its result and resumes, then they stop
            List<ActivityController<? extends Activity>> gone = new ArrayList<>();
            Set<ActivityController<? extends Activity>> wasResumed = new HashSet<>();
            for (int i = _stack.size() - 1; i >= 0; i--) {
                if (_stack.get(i).get().isFinishing()) {
                    ActivityController<? extends Activity> done = _stack.remove(i);
                    if (_resumed.remove(done)) {
                        wasResumed.add(done);
                        run(() -> done.pause());
                    }
                    gone.add(done);
                }
            }
            if (gone.isEmpty())
                return this;
            for (ActivityController<? extends Activity> done : gone)
                deliverResult(done);
            resumeTop();
            for (ActivityController<? extends Activity> done : gone)
                run(() -> {
                    if (wasResumed.contains(done))
                        done.stop();
                    done.destroy();
                });
        }
        throw new AssertionError("the app keeps starting activities");
    }

    private void start(Intent intent) {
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
            // As Android does: the one below pauses, the new one starts, then the one below stops
            ActivityController<? extends Activity> below = _stack.isEmpty() ? null : _stack.get(_stack.size() - 1);
            boolean belowResumed = below != null && _resumed.remove(below);
            if (belowResumed)
                run(() -> below.pause());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            if (below != null) {
                _callers.put(controller, below);
                _intents.put(controller, intent);
                if (requestCode(intent) >= 0)
                    shadowOf(controller.get()).setCallingActivity(below.get().getComponentName());
            }
            _stack.add(controller);
            _resumed.add(controller);
            run(() -> controller.setup());
            if (belowResumed)
                run(() -> below.stop());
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
        deliverResult(done);
    }

    /** A finished activity that was started for a result hands it to the activity that started it. */
    private void deliverResult(ActivityController<? extends Activity> done) {
        ActivityController<? extends Activity> caller = _callers.remove(done);
        Intent intent = _intents.remove(done);
        if (caller == null || !_stack.contains(caller) || !done.get().isFinishing())
            return;
        if (requestCode(intent) >= 0)
            run(() -> shadowOf(caller.get()).receiveResult(intent, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent()));
    }

    /** The request code an activity was started with; negative when no result was asked for. */
    private static int requestCode(Intent intent) {
        Object target = ReflectionHelpers.callInstanceMethod(shadowOf(InstrumentationRegistry.getInstrumentation()),
                "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        return ReflectionHelpers.getField(target, "requestCode");
    }

    private void run(Runnable step) {
        try {
            step.run();
        } catch (Exit e) {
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
