package com.zenvovo.Messaging;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.store.SharedDomainIconAttribute;
import com.zenvovo.Messaging.UI.Utils.WatchDogObservable;
import com.zenvovo.Messaging.controller.MainController;
import com.zenvovo.Messaging.fragments.InboxMainFragment;
import com.zenvovo.compatibility.CortextActivity;
import com.zenvovo.compatibility.NavigationItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as a user does, under Robolectric: starts the launcher activity, follows every
 * activity the app starts (CLEAR_TOP, CLEAR_TASK and single-top included), finishes and resumes
 * activities as Android would, and reads what the screen shows.
 */
public class App {

    /** Thrown instead of ending the JVM when the app calls System.exit (killing its process is noted the same way). */
    public static class Exit extends SecurityException {
        Exit() { super("System.exit"); }
    }

    private final List<ActivityController<? extends Activity>> _stack = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> _resumed = new HashSet<>();
    /** The activity whose window has the focus: the top one once it shows, none while it is paused. */
    private ActivityController<? extends Activity> _focused;
    /** For each activity started over another: the one that started it and the intent it sent. */
    private final Map<ActivityController<? extends Activity>, ActivityController<? extends Activity>> _callers = new HashMap<>();
    private final Map<ActivityController<? extends Activity>, Intent> _intents = new HashMap<>();
    public boolean exited;
    /** Set when the app calls System.exit, even where the app catches the Exit thrown. */
    private static volatile boolean exitCalled;
    /**
     * Intents the app sent to other apps (browser, settings, the dialer, camera, gallery...), in order; none is
     * run, but the other app covers the app's screen (paused, stopped) until answer(), back() or interrupt().
     */
    public final List<Intent> outside = new ArrayList<>();
    /** Whether the last of them is in front of the app still. */
    private boolean _away;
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
                    if (frame.getClassName().startsWith("com.zenvovo.") && !frame.getClassName().startsWith(App.class.getName())) {
                        exitCalled = true;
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
        // The device plays every sound the app asks for (half a second each).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        if (!signOnAppInstalled)
            shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                    new ComponentName("com.zenvovo.imda", "com.zenvovo.imda.IMDAService"));
        runAsyncTasks();
        App app = new App();
        if (intent.getComponent() == null)
            intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cortext.class));
        app.start(intent, false);
        return app.settle();
    }

    /** The app's short background timers (AsyncTasks of at most a second) still running: settle waits for them. */
    private static final Set<Runnable> _shortTasks = ConcurrentHashMap.newKeySet();

    /** Each AsyncTask runs on a thread of its own; the short timers (the debounce of list updates, say) are tracked. */
    private static void runAsyncTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Object owner = null;
            try {
                owner = ReflectionHelpers.getField(task, "this$0");    // the AsyncTask of AsyncTask's FutureTask
            } catch (RuntimeException e) {
                // some other task
            }
            if (owner instanceof WatchDogObservable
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

    /** Another app (a browser following a link, the launcher...) starts this intent in the running app. */
    public App open(Intent intent) {
        start(intent, false);
        return settle();
    }

    /**
     * The app's process ends (the app exited, or Android ended it in the background) and the
     * launcher starts the app in a new process. The device keeps its files and preferences and the
     * stand-in server its state; of the old process the activities and receivers go, and the
     * process-wide flags the app keeps in statics and reads on the way in (exit requested, PIN
     * accepted, framework started, sign-on client, the list stores waiting for the framework, the domain
     * icons' listener of directory refreshes) start over as in a new process.
     */
    public App relaunch() {
        while (!_stack.isEmpty())
            remove(_stack.size() - 1);
        settle();
        shadowOf(RuntimeEnvironment.getApplication()).clearRegisteredReceivers();
        for (String flag : new String[] { "_isExiting", "_isExitingToCortext", "_isPinAccepted", "_isStarted", "_isActivityInfocus" })
            ReflectionHelpers.setStaticField(ModelInterfaceSystem.class, flag, false);
        ReflectionHelpers.setStaticField(ModelInterfaceSystem.class, "_isFrameworkInBackground", true);
        ReflectionHelpers.setStaticField(ModelInterfaceSystem.class, "_activityCount", 0);
        ReflectionHelpers.setStaticField(ModelInterfaceSystem.class, "_currentActivity", null);
        ReflectionHelpers.setStaticField(ModelInterfaceSystem.class, "osmClient", null);
        ReflectionHelpers.setStaticField(InboxMainFragment.class, "OSMClientSingleton", null);
        ReflectionHelpers.setStaticField(CortextActivity.class, "_isFrameworkInitialized", false);
        ReflectionHelpers.setStaticField(PinLock.class, "_isPinLockRunning", false);
        for (String flag : new String[] { "FWStarted", "_isFWReady", "isReceiverRegistered", "applicationWasVisible" })
            ReflectionHelpers.setStaticField(PYTHON_MESSAGING_APPLICATION.class, flag, false);
        PYTHON_MESSAGING_APPLICATION.Activity = null;
        ReflectionHelpers.setStaticField(ContextStoreBase.class, "_PendingRequests", new ArrayList<Runnable>());
        ReflectionHelpers.setStaticField(SharedDomainIconAttribute.class, "sInstance", null);
        return launch();
    }

    /** On Login (from the welcome tour, through its "Sign in" first): types a seeded user's login and password and taps Sign in. */
    public App signIn(String login, String password) {
        if (top() instanceof WelcomeSliders)
            clickText("Sign in");
        return type(R.id.login_edit_username, login).type(R.id.login_edit_invite, password).click(R.id.login_button_signin);
    }

    /** The same, then creates the given PIN when asked for one and closes the dialogs the inbox opens with. */
    public App signIn(String login, String password, String pin) {
        signIn(login, password);
        if (top() instanceof PinLock)
            enterPin(pin).enterPin(pin);
        Dialog dialog;
        while ((dialog = dialog()) != null)
            run(dialog::dismiss);
        return settle();
    }

    /** A paid feature is on, as the server sets it for a paying customer (configuration-enable.<feature>). */
    public static void paid(String feature) {
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes("Preferences", null, "configuration-enable." + feature, "true");
    }

    /** What a browser starts for a link of the app's scheme (cortext://...). */
    public static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setComponent(new ComponentName(RuntimeEnvironment.getApplication(), LoginWeb.class));
    }

    /** The user has allowed every runtime permission the app asks for. */
    public static void allowPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Picks a page in the action bar's navigation list of the main screen, by its title; fails when the entry is disabled. */
    public App nav(String title) {
        ActionBar bar = top(cortext.class).getActionBar();
        ListAdapter items = ReflectionHelpers.getField(MainController.getInstance().getActionBarController(), "_navAdapter");
        for (int i = 0; i < items.getCount(); i++)
            if (title.equals(((NavigationItem) items.getItem(i))._title)) {
                if (!items.isEnabled(i))
                    throw new AssertionError("page " + title + " is disabled");
                int position = i;
                run(() -> bar.setSelectedNavigationItem(position));
                return settle();
            }
        throw new AssertionError("no page " + title);
    }

    /** The action bar's navigation drop-down of the main screen. */
    public Spinner navigation() {
        return find(top().getWindow().getDecorView(), Spinner.class);
    }

    /** Taps the tab with this label (Robolectric's TabHost keeps its tabs without indicator views). */
    public App tab(String label) {
        TabHost host = find(top().getWindow().getDecorView(), TabHost.class);
        List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
        for (int i = 0; i < specs.size(); i++)
            if (label.equals(shadowOf(specs.get(i)).getIndicatorLabel())) {
                int index = i;
                run(() -> host.setCurrentTab(index));
                return settle();
            }
        throw new AssertionError("no tab " + label);
    }

    /** The device is on a Wi-Fi network (Robolectric's default network has no type name). */
    public static void useWifi() {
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

    /** The dialog on top: the last shown that still shows over the top activity, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity))
                owner = ((ContextWrapper) owner).getBaseContext();
            if (shown.get(i).isShowing() && (!(owner instanceof Activity) || owner == top()))
                return shown.get(i);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        Dialog dialog = dialog();
        View view = dialog != null ? dialog.findViewById(id) : null;
        if (view == null)
            view = top().findViewById(id);
        if (view == null)
            throw new AssertionError("no view " + idName(id) + " on " + top().getClass().getSimpleName());
        return (T) view;
    }

    /** Taps the view with this id; fails where no user can: the view or a parent not shown, or the view disabled or not clickable. */
    public App click(int id) {
        View view = view(id);
        String name = idName(id);
        tappable(view, "view " + name);
        run(top()::onUserInteraction);
        if (!view.performClick())
            throw new AssertionError("view " + name + " took no click");
        return settle();
    }

    /** The resource name of an id, for failure messages. */
    private static String idName(int id) {
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }

    /** Fails unless a user can tap the view: it and every parent shown, and it enabled and clickable (performClick checks none). */
    private void tappable(View view, String what) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v.getVisibility() != View.VISIBLE)
                throw new AssertionError(what + " is not shown\n" + texts());
        if (!view.isEnabled())
            throw new AssertionError(what + " is disabled\n" + texts());
        if (!view.isClickable())
            throw new AssertionError(what + " is not clickable\n" + texts());
    }

    /**
     * Clicks the shown view whose text is the given one: in the dialog on top first, then on the screen, a button
     * before other text (a dialog's title may say the same). The click goes to the view or its nearest clickable
     * parent; a list's row without one goes to its list.
     */
    public App clickText(String text) {
        Dialog dialog = dialog();
        View view = dialog != null ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null)
            view = find(top().getWindow().getDecorView(), text);
        if (view == null)
            throw new AssertionError("nothing shows \"" + text + "\"\n" + texts());
        run(top()::onUserInteraction);
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // a row of a list (a dialog's items, say): the list takes the tap
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                View row = view;
                run(() -> list.performItemClick(row, position, list.getItemIdAtPosition(position)));
                return settle();
            }
            view = (View) view.getParent();
        }
        tappable(view, "\"" + text + "\"");
        View tapped = view;
        run(tapped::performClick);
        return settle();
    }

    /** The shown view with this text under root: a button first, else any text. */
    private static View find(View root, String text) {
        View button = find(root, text, Button.class);
        return button != null ? button : find(root, text, TextView.class);
    }

    private static View find(View view, String text, Class<? extends TextView> cls) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (cls.isInstance(view) && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, cls);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (cls.isInstance(view))
            return cls.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the list row that shows this text (on the dialog on top, else on the screen), scrolled out of sight or not. */
    public App clickRow(String text) {
        return clickRow(0, text);
    }

    /** Taps the row that shows this text in the list with this id (0: any list). */
    public App clickRow(int listId, String text) {
        Object[] found = row(text, listId);
        AdapterView<?> list = (AdapterView<?>) found[1];
        int position = (Integer) found[2];
        run(() -> list.performItemClick((View) found[0], position, list.getItemIdAtPosition(position)));
        return settle();
    }

    /** Long-presses the list row that shows this text. */
    public App longClickText(String text) {
        Object[] found = row(text, 0);
        AdapterView<?> list = (AdapterView<?>) found[1];
        int position = (Integer) found[2];
        run(() -> list.getOnItemLongClickListener().onItemLongClick(list, (View) found[0], position, list.getItemIdAtPosition(position)));
        return settle();
    }

    /** Clicks the view with this id nearest to this text inside the list row that shows it (a row's delete or info button); fails where no user can. */
    public App clickInRow(String text, int id) {
        View view = find((View) row(text, 0)[0], text);
        while (view.findViewById(id) == null && view.getParent() instanceof View)
            view = (View) view.getParent();
        View button = view.findViewById(id);
        String name = idName(id);
        if (button != null)
            tappable(button, "row \"" + text + "\"'s " + name);
        if (button == null || !button.performClick())
            throw new AssertionError("row \"" + text + "\" has no clickable " + name);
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

    /** The list row (of the dialog on top, else of the screen) that shows this text, scrolled out of sight or not. */
    public View rowView(String text) {
        return (View) row(text, 0)[0];
    }

    /** {row view, list, position} of the list row showing this text, in the list with this id (0: any). */
    private Object[] row(String text, int listId) {
        List<AdapterView<?>> lists = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null)
            lists(dialog.getWindow().getDecorView(), lists);
        lists(top().getWindow().getDecorView(), lists);
        for (AdapterView<?> list : lists) {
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

    private static void lists(View view, List<AdapterView<?>> lists) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof AdapterView)
            lists.add((AdapterView<?>) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                lists(((ViewGroup) view).getChildAt(i), lists);
    }

    /** Opens the top activity's options menu as it is built now and chooses an item; fails when it is not offered (shown and enabled). */
    public App menu(int id) {
        Activity activity = top();
        MenuItem item = options().findItem(id);
        if (item == null || !item.isVisible() || !item.isEnabled())
            throw new AssertionError("menu item " + idName(id) + " not offered");
        run(() -> activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
        return settle();
    }

    /** Whether the top activity's options menu, as it is built now, offers this item (shown and enabled). */
    public boolean offered(int id) {
        MenuItem item = options().findItem(id);
        return item != null && item.isVisible() && item.isEnabled();
    }

    /** Taps the action view (a star, say) of an item of the top activity's options menu as it is built now. */
    public App clickActionView(int id) {
        MenuItem item = options().findItem(id);
        if (item == null || !item.isVisible() || item.getActionView() == null)
            throw new AssertionError("no action view " + idName(id));
        run(() -> item.getActionView().performClick());
        return settle();
    }

    /** Types into the search view of the action bar (after menu(R.id.menu_search)). */
    public App search(String text) {
        SearchView view = (SearchView) _menu.findItem(R.id.menu_search).getActionView();
        run(() -> view.setQuery(text, false));
        return settle();
    }

    /** Taps the Up (home) button of the action bar. */
    public App up() {
        Activity activity = top();
        if ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == 0)
            throw new AssertionError("no up button on " + activity.getClass().getSimpleName());
        run(() -> activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        return settle();
    }

    /** The options menu built last (its action views stay in use). */
    private Menu _menu;

    /** The top activity's options menu as it is built now (its fragments' items included). */
    private Menu options() {
        Activity activity = top();
        Menu menu;
        try {
            menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder").getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        run(() -> {
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        });
        _menu = menu;
        return menu;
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

    /** The text a view shows (a field's, say). */
    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public App type(int id, String text) {
        EditText edit = view(id);
        edit.requestFocus();    // the user taps the field first
        edit.setText(text);
        return settle();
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

    /** The other app the app sent to last (outside) returns this result; the app comes back to the front. */
    public App answer(int resultCode, Intent data) {
        Intent sent = outside.get(outside.size() - 1);
        pauseTop();
        resumeTop(() -> {
            if (requestCode(sent) >= 0)
                shadowOf(top()).receiveResult(sent, resultCode, data);
        });
        return settle();
    }

    /** The system destroys the top activity (in the background, say) and makes it anew from its saved state. */
    public App recreate() {
        ActivityController<? extends Activity> top = _stack.get(_stack.size() - 1);
        run(() -> top.recreate());
        return settle();
    }

    /** The user presses Home: the app goes to the background (its screen on top paused, stopped). */
    public App home() {
        pauseTop();
        return settle();
    }

    /**
     * The back key, as the device sends it: down and up to the dialog on top, else to the top activity (onKeyDown,
     * then onBackPressed). Where another app the app started is in front, that app closes instead and the app
     * comes back.
     */
    public App back() {
        if (_away)    // another app is in front: Back closes it, and the app comes back
            return answer(Activity.RESULT_CANCELED, null);
        Dialog dialog = dialog();
        Window.Callback target = dialog != null ? dialog : top();
        run(() -> {
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        });
        return settle();
    }

    /** A system screen (a permission prompt, say) covers the top activity and goes away again. */
    public App interrupt() {
        pauseTop();
        resumeTop();
        return settle();
    }

    /** The screen goes off and locks: the device tells the app, and its screen on top stops. */
    public App screenOff() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);
        run(() -> context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)));
        settle();
        pauseTop();
        return settle();
    }

    /** The screen comes on and the user unlocks the device: the screen on top shows again, and the device tells the app. */
    public App unlock() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(true);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(false);
        resumeTop();
        focus(_stack.get(_stack.size() - 1));
        run(() -> context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT)));
        return settle();
    }

    /** Time passes on the device's clock: work the app delayed falls due. */
    public App later(long millis) {
        run(() -> ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS));
        return settle();
    }

    /**
     * Runs the main looper, waits for the app's short background timers, follows the activities the app started (in the
     * order started) or finished, and gives the window focus to the activity on top (with the device unlocked).
     */
    public App settle() {
        for (int round = 0; round < 50; round++) {
            run(ShadowLooper::idleMainLooper);
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                started.add(0, next);    // handed out last first
            for (Intent next : started)
                start(next, true);
            if (!started.isEmpty())
                continue;
            // As Android does: the finished ones pause, the one below gets its result and resumes, then they stop
            List<ActivityController<? extends Activity>> gone = new ArrayList<>();
            Set<ActivityController<? extends Activity>> wasResumed = new HashSet<>();
            for (int i = _stack.size() - 1; i >= 0; i--) {
                if (_stack.get(i).get().isFinishing()) {
                    ActivityController<? extends Activity> done = _stack.remove(i);
                    if (_resumed.remove(done)) {
                        wasResumed.add(done);
                        if (done == _focused)
                            focus(null);
                        run(() -> done.pause());
                    }
                    gone.add(done);
                }
            }
            if (gone.isEmpty()) {
                if (!_shortTasks.isEmpty() && shortTasksDone())
                    continue;
                // the keyguard, while it is up, keeps the focus
                ActivityController<? extends Activity> top = _stack.isEmpty() ? null : _stack.get(_stack.size() - 1);
                KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
                if (top == _focused || !_resumed.contains(top) || keyguard.inKeyguardRestrictedInputMode())
                    return this;
                focus(top);
                continue;
            }
            resumeTop(() -> {
                for (ActivityController<? extends Activity> done : gone)
                    deliverResult(done);
            });
            for (ActivityController<? extends Activity> done : gone)
                run(() -> {
                    if (wasResumed.contains(done))
                        done.stop();
                    done.destroy();
                });
        }
        throw new AssertionError("the app keeps starting activities");
    }

    /** Starts an intent the app (byApp) or another app sent: another app's activity goes to outside and covers the app. */
    private void start(Intent intent, boolean byApp) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            outside.add(intent);
            pauseTop();
            _away = true;
            return;
        }
        _away = false;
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
            focus(null);
            if (belowResumed)
                run(() -> below.pause());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            if (below != null && byApp) {
                _callers.put(controller, below);
                _intents.put(controller, intent);
                if (requestCode(intent) >= 0)
                    shadowOf(controller.get()).setCallingActivity(below.get().getComponentName());
            }
            _stack.add(controller);
            run(() -> controller.create());
            // An activity that finishes in onCreate goes straight to onDestroy, as on Android.
            if (!controller.get().isFinishing()) {
                _resumed.add(controller);
                run(() -> controller.start().postCreate(null).resume().visible().topActivityResumed(true));
            }
            if (belowResumed)
                run(() -> below.stop());
        }
    }

    private void pauseTop() {
        if (_stack.isEmpty())
            return;
        ActivityController<? extends Activity> top = _stack.get(_stack.size() - 1);
        focus(null);
        if (_resumed.remove(top))
            run(() -> top.pause().stop());
    }

    /** The window focus goes to this activity (null: to none); the one that had it loses it first, as on a device. */
    private void focus(ActivityController<? extends Activity> to) {
        ActivityController<? extends Activity> from = _focused;
        if (from == to)
            return;
        _focused = to;
        if (from != null)
            run(() -> from.windowFocusChanged(false));
        if (to != null)
            run(() -> to.windowFocusChanged(true));
    }

    private void resumeTop() {
        resumeTop(() -> { });
    }

    /** The top activity comes back to the front; results handed to it arrive after onStart, before onResume, as on Android. */
    private void resumeTop(Runnable results) {
        if (_stack.isEmpty()) {
            run(results);
            return;
        }
        ActivityController<? extends Activity> top = _stack.get(_stack.size() - 1);
        _away = false;
        if (!_resumed.add(top)) {
            run(results);
            return;
        }
        run(() -> top.restart().start());
        run(results);
        run(() -> top.resume().visible().topActivityResumed(true));
    }

    private void remove(int index) {
        ActivityController<? extends Activity> done = _stack.remove(index);
        boolean resumed = _resumed.remove(done);
        if (done == _focused)
            focus(null);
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
        Object target;
        try {
            target = ReflectionHelpers.callInstanceMethod(shadowOf(InstrumentationRegistry.getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        } catch (RuntimeException e) {
            return -1;    // not started through an activity
        }
        return ReflectionHelpers.getField(target, "requestCode");
    }

    private void run(Runnable step) {
        try {
            step.run();
        } catch (Exit e) {
            exited = true;
        }
        if (exitCalled) {
            exited = true;
            exitCalled = false;
        }
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            exited = true;
            ShadowProcess.clearKilledProcesses();
        }
    }

    /** Every text shown: the top activity's views, a showing dialog and the latest toast. */
    public String texts() {
        StringBuilder out = new StringBuilder();
        if (top() != null)
            collect(top().getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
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
