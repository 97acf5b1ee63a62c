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
import android.widget.EditText;
import android.widget.TextView;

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
    /** The activities started for a result, with the intent that started them: the result goes to the one below. */
    private final java.util.Map<ActivityController<? extends Activity>, Intent> _callers = new java.util.HashMap<>();
    public boolean exited;
    /** Intents the app sent to other apps (browser, settings, the permission prompt...), in order. */
    public final List<Intent> others = new ArrayList<>();
    /** Whether the companion sign-on app (com.zenvovo.imda) is on the device; by default it is not. */
    public static boolean signOnAppInstalled;

    static {
        // A spinner (the navigation drop-down) reports a selection only when it changes, as on a device.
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
        runAsyncTasks();
        App app = new App();
        app.start(intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cortext.class)));
        return app.settle();
    }

    /** The app's short background timers (AsyncTasks of at most a second) still running: settle waits for them. */
    private static final Set<Runnable> _shortTasks = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Each AsyncTask runs on a thread of its own; the short timers (the debounce of list updates, say) are tracked. */
    private static void runAsyncTasks() {
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> {
            Object owner = null;
            try {
                owner = ReflectionHelpers.getField(task, "this$0");    // the AsyncTask of AsyncTask's FutureTask
            } catch (RuntimeException e) {
                // some other task
            }
            if (owner instanceof com.zenvovo.Messaging.UI.Utils.WatchDogObservable
                    && (long) ReflectionHelpers.getField(owner, "_msPeriod") * (int) ReflectionHelpers.getField(owner, "_repeats") <= 1000)
                _shortTasks.add(task);
            Thread thread = new Thread(() -> {
                try {
                    task.run();
                } finally {
                    _shortTasks.remove(task);
                }
            }, "AsyncTask");
            thread.setDaemon(true);
            thread.start();
        });
    }

    /** Waits (two seconds at most) for the short background timers; true when they are done. */
    private static boolean shortTasksDone() {
        long deadline = System.currentTimeMillis() + 2000;
        while (!_shortTasks.isEmpty() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return _shortTasks.isEmpty();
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

    /** Presses the back key (down and up, so an activity's own onKeyDown sees it first); a showing dialog gets it first. */
    public App back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.view.Window.Callback target = dialog != null && dialog.isShowing() ? dialog : top();
        run(() -> {
            target.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            target.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        });
        return settle();
    }

    /** Runs the main looper, waits for the app's short background timers and follows the activities the app started or finished. */
    public App settle() {
        for (int round = 0; round < 50; round++) {
            run(ShadowLooper::idleMainLooper);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                others.add(next);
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
            if (!_shortTasks.isEmpty() && shortTasksDone())
                continue;
            return this;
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
            Activity caller = top();
            org.robolectric.shadows.ShadowActivity.IntentForResult request = caller == null ? null
                    : shadowOf(caller).peekNextStartedActivityForResult();
            pauseTop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            if (request != null && request.intent.filterEquals(intent)) {
                _callers.put(controller, shadowOf(caller).getNextStartedActivityForResult().intent);
                shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
            }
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
        Intent request = _callers.remove(done);
        if (request != null && index > 0 && index == _stack.size())
            run(() -> shadowOf(_stack.get(index - 1).get()).receiveResult(request,
                    shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent()));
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

    /**
     * Launches the app and signs in a seeded user who has allowed the permissions the app asks for
     * (creating PIN 4831 when the policy asks for one); ends on the inbox.
     */
    public static App signIn(String login, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.POST_NOTIFICATIONS);
        App app = launch();
        app.clickText("Sign in");
        app.type(R.id.login_edit_username, login).type(R.id.login_edit_invite, password).click(R.id.login_button_signin);
        if (app.top() instanceof PinLock)
            app.enterPin("4831").enterPin("4831");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            app.clickText("OK");
        app.top(cortext.class);
        return app;
    }

    /** Lets this much time pass, for the app's delayed posts and background timers (AsyncTasks), then settles. */
    public App waitFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        run(() -> ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS));
        return settle();
    }

    /** Chooses an entry of the main navigation drop-down by its title; fails when the entry is disabled. */
    public App nav(String title) {
        android.widget.ListAdapter items = ReflectionHelpers.getField(
                com.zenvovo.Messaging.controller.MainController.getInstance().getActionBarController(), "_navAdapter");
        for (int i = 0; i < items.getCount(); i++)
            if (title.equals(((com.zenvovo.compatibility.NavigationItem) items.getItem(i))._title)) {
                if (!items.isEnabled(i))
                    throw new AssertionError("navigation entry " + title + " is disabled");
                int position = i;
                run(() -> top().getActionBar().setSelectedNavigationItem(position));
                return settle();
            }
        throw new AssertionError("no navigation entry " + title);
    }

    /** Taps the tab with this label (Robolectric's TabHost keeps its tabs without indicator views). */
    public App tab(String label) {
        android.widget.TabHost host = find(top().getWindow().getDecorView(), android.widget.TabHost.class);
        List<android.widget.TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
        for (int i = 0; i < specs.size(); i++)
            if (label.equals(shadowOf(specs.get(i)).getIndicatorLabel())) {
                int index = i;
                run(() -> host.setCurrentTab(index));
                return settle();
            }
        throw new AssertionError("no tab " + label);
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view) && view.getVisibility() == View.VISIBLE)
            return cls.cast(view);
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the list row that shows this text (on a showing dialog, else on the screen), scrolled out of sight or not. */
    public App clickRow(String text) {
        return clickRow(0, text);
    }

    /** Taps the row that shows this text in the list with this id (0: any list). */
    public App clickRow(int listId, String text) {
        Object[] found = row(text, listId);
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) found[1];
        int position = (Integer) found[2];
        run(() -> list.performItemClick((View) found[0], position, list.getItemIdAtPosition(position)));
        return settle();
    }

    /** Long-presses the list row that shows this text. */
    public App longClickText(String text) {
        Object[] found = row(text, 0);
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) found[1];
        int position = (Integer) found[2];
        run(() -> list.getOnItemLongClickListener().onItemLongClick(list, (View) found[0], position, list.getItemIdAtPosition(position)));
        return settle();
    }

    /** Clicks the view with this id nearest to this text inside the list row that shows it (a row's delete or info button). */
    public App clickInRow(String text, int id) {
        View view = find((View) row(text, 0)[0], text);
        while (view.findViewById(id) == null && view.getParent() instanceof View)
            view = (View) view.getParent();
        view = view.findViewById(id);
        if (view == null || !view.performClick())
            throw new AssertionError("row \"" + text + "\" has no clickable " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        return settle();
    }

    /** Whether a list on the screen has a row showing this text, scrolled out of sight or not. */
    public boolean hasRow(String text) {
        try {
            row(text, 0);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** {row view, list, position} of the list row showing this text, in the list with this id (0: any). */
    private Object[] row(String text, int listId) {
        List<android.widget.AdapterView<?>> lists = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            lists(dialog.getWindow().getDecorView(), lists);
        lists(top().getWindow().getDecorView(), lists);
        for (android.widget.AdapterView<?> list : lists) {
            if (listId != 0 && list.getId() != listId)
                continue;
            for (int i = 0; i < list.getChildCount(); i++)
                if (find(list.getChildAt(i), text) != null)
                    return new Object[] {list.getChildAt(i), list, list.getPositionForView(list.getChildAt(i))};
            for (int position = 0; position < list.getCount(); position++) {
                View view = list.getAdapter().getView(position, null, list);
                if (find(view, text) != null)
                    return new Object[] {view, list, position};
            }
        }
        throw new AssertionError("no list row shows \"" + text + "\"\n" + texts());
    }

    private static void lists(View view, List<android.widget.AdapterView<?>> lists) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof android.widget.AdapterView)
            lists.add((android.widget.AdapterView<?>) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                lists(((ViewGroup) view).getChildAt(i), lists);
    }

    /** Taps the Up (home) button of the action bar. */
    public App up() {
        Activity activity = top();
        run(() -> activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
                new org.robolectric.fakes.RoboMenuItem(android.R.id.home)));
        return settle();
    }

    private android.view.Menu _menu;

    /** Whether the top activity's options menu, as it is built now, offers this item (shown and enabled). */
    public boolean offered(int id) {
        android.view.MenuItem item = options().findItem(id);
        return item != null && item.isVisible() && item.isEnabled();
    }

    /** Taps the action view (a star, say) of an item of the top activity's options menu as it is built now. */
    public App clickActionView(int id) {
        android.view.MenuItem item = options().findItem(id);
        if (item == null || !item.isVisible() || item.getActionView() == null)
            throw new AssertionError("no action view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        run(() -> item.getActionView().performClick());
        return settle();
    }

    private android.view.Menu options() {
        Activity activity = top();
        try {
            _menu = (android.view.Menu) Class.forName("com.android.internal.view.menu.MenuBuilder")
                    .getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        android.view.Menu options = _menu;
        run(() -> {
            activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, options);
            activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, options);
        });
        return options;
    }

    /** Opens the top activity's options menu as it is built now and chooses an item; fails when it is not offered. */
    public App menu(int id) {
        Activity activity = top();
        android.view.MenuItem item = options().findItem(id);
        if (item == null || !item.isVisible() || !item.isEnabled())
            throw new AssertionError("menu item " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " not offered");
        run(() -> activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item));
        return settle();
    }

    /** Types into the search view of the action bar (after menu(R.id.menu_search)). */
    public App search(String text) {
        android.widget.SearchView view = (android.widget.SearchView) _menu.findItem(R.id.menu_search).getActionView();
        run(() -> view.setQuery(text, false));
        return settle();
    }

    /** Clicks the button with this text on a showing dialog, else on the screen (a dialog title may say the same). */
    public App clickButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.Button button = null;
        if (dialog != null && dialog.isShowing())
            button = findButton(dialog.getWindow().getDecorView(), text);
        if (button == null)
            button = findButton(top().getWindow().getDecorView(), text);
        if (button == null)
            throw new AssertionError("no button \"" + text + "\"\n" + texts());
        button.performClick();
        return settle();
    }

    private static android.widget.Button findButton(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof android.widget.Button && text.contentEquals(((TextView) view).getText()))
            return (android.widget.Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
