package com.zenvovo.Messaging;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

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
    /** Intents for other apps (no component: dialer, browser...), in the order the app started them. */
    public final List<Intent> external = new ArrayList<>();
    /** Whether the companion sign-on app (com.zenvovo.imda) is on the device; by default it is not. */
    public static boolean signOnAppInstalled;

    static {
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
        countBackgroundTasks();
        if (!signOnAppInstalled)
            shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                    new ComponentName("com.zenvovo.imda", "com.zenvovo.imda.IMDAService"));
        App app = new App();
        app.start(intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cortext.class)));
        return app.settle();
    }

    /**
     * Signs a seeded user in from the launcher (welcome tour, Login) and reaches the inbox; the user has
     * granted the permissions the app asks for. The first-sign-in directory notice is left showing.
     */
    public static App signIn(String login, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
                Manifest.permission.POST_NOTIFICATIONS);
        App app = launch().clickText("Sign in");
        app.type(R.id.login_edit_username, login).type(R.id.login_edit_invite, password);
        return app.click(R.id.login_button_signin);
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
        if (view == null)
            throw new AssertionError("nothing shows \"" + text + "\"\n" + texts());
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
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

    /** The action bar's navigation drop-down. */
    public Spinner navigation() {
        return first(top().getWindow().getDecorView(), Spinner.class);
    }

    /** Taps the action bar's home (up) button, which the action bar offers when it shows the up arrow. */
    public App up() {
        if ((top().getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == 0)
            throw new AssertionError("no up button on " + top().getClass().getSimpleName());
        top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        return settle();
    }

    /** Picks the entry with the given title from the action bar's navigation drop-down. */
    public App navigate(String title) {
        Spinner spinner = navigation();
        for (int i = 0; i < spinner.getCount(); i++)
            if (title.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                return settle();
            }
        throw new AssertionError("no navigation entry " + title);
    }

    /** Taps the shown, enabled options-menu item of the top activity. */
    public App menu(int id) {
        MenuItem item = shadowOf(top()).getOptionsMenu().findItem(id);
        if (item == null || !item.isVisible() || !item.isEnabled())
            throw new AssertionError("menu item " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " not shown");
        top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        return settle();
    }

    /** Taps the row that shows the given text in the list of the showing dialog or, without one, of the screen; long is a long press. */
    public App clickRow(String text, boolean longPress) {
        View row = rowView(text);
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        if (longPress)
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        else
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return settle();
    }

    /** Taps the view with the given id in the list row that shows the given text. */
    public App clickInRow(String text, int id) {
        if (!rowView(text).findViewById(id).performClick())
            throw new AssertionError("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " took no click");
        return settle();
    }

    /** The list row (of the showing dialog or, without one, of the screen) that shows the given text. */
    public View rowView(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        for (AbsListView list : all(root, AbsListView.class, new ArrayList<>())) {
            View row = find(list, text);
            if (row != null) {
                while (row.getParent() != list)
                    row = (View) row.getParent();
                return row;
            }
        }
        throw new AssertionError("no row shows \"" + text + "\"\n" + texts());
    }

    static <T extends View> T first(View view, Class<T> cls) {
        List<T> found = all(view, cls, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    static <T extends View> List<T> all(View view, Class<T> cls, List<T> out) {
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (cls.isInstance(view))
            out.add(cls.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all(((ViewGroup) view).getChildAt(i), cls, out);
        return out;
    }

    /** Taps a code on the PIN pad of the PIN screens. */
    public App enterPin(String code) {
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char digit : code.toCharArray())
            click(keys[digit - '0']);
        return this;
    }

    /** Types the text one key at a time into the field, after what it holds, as a user does. */
    public App typeKeys(int id, String text) {
        EditText edit = view(id);
        edit.requestFocus();
        for (char key : text.toCharArray()) {
            edit.append(String.valueOf(key));
            settle();
        }
        return this;
    }

    public App type(int id, String text) {
        EditText edit = view(id);
        edit.requestFocus(); // the user taps the field first
        edit.setText(text);
        return settle();
    }

    /** Presses the back key: a showing dialog takes it, else the top activity (onKeyDown, then onBackPressed). */
    public App back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Window.Callback target = dialog != null && dialog.isShowing() ? dialog : top();
        run(() -> {
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        });
        return settle();
    }

    /** Runs the main looper and follows the activities the app started or finished. */
    public App settle() {
        long waited = 0;
        for (int round = 0; round < 500; round++) {
            run(ShadowLooper::idleMainLooper);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                external.add(next);
                continue;
            }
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
            if (backgroundPosted())
                continue;
            // Time passes as for a user who waits: main-thread work due within a second runs too.
            long due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            if (due > 0 && waited + due - SystemClock.uptimeMillis() <= 1000) {
                long wait = Math.max(0, due - SystemClock.uptimeMillis());
                waited += wait;
                run(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait)));
                continue;
            }
            return this;
        }
        throw new AssertionError("the app keeps starting activities or posting work");
    }

    /** Background tasks (AsyncTask) the app started that have not ended; they run one after the other, as on Android. */
    private static final AtomicInteger _background = new AtomicInteger();

    static void countBackgroundTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            _background.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    _background.decrementAndGet();
                }
            });
        });
    }

    /** Gives the app's background tasks up to a second; true once they posted work to the main thread. */
    private static boolean backgroundPosted() {
        for (int waited = 0; ; waited += 5) {
            if (!shadowOf(Looper.getMainLooper()).isIdle())
                return true;
            if (waited >= 1000 || _background.get() == 0)
                return false;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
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
            pauseTop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            _stack.add(controller);
            _resumed.add(controller);
            run(() -> controller.setup());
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
