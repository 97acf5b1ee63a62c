package com.zenvovo.Messaging.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.MenuItem;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.controller.MainController;
import com.zenvovo.Messaging.cortext;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Steps the settings and account jobs share: signing in and picking a page of the navigation list. */
final class Steps {

    private Steps() {
    }

    /** Launches the app and signs in (a user without a PIN policy): the inbox shows. */
    static App signIn(String login, String password) {
        App app = App.launch();
        app.clickText("Sign in");
        app.type(R.id.login_edit_username, login).type(R.id.login_edit_invite, password).click(R.id.login_button_signin);
        app.top(cortext.class);
        return later(app);
    }

    /** Taps an item of the top activity's options menu, as shown (it must be visible and enabled). */
    static App menu(App app, int id) {
        Menu menu = new RoboMenu(app.top());
        app.top().onCreateOptionsMenu(menu);
        app.top().onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        if (item == null || !item.isVisible() || !item.isEnabled())
            throw new AssertionError("menu item not usable: " + item);
        app.top().onOptionsItemSelected(item);
        return app.settle();
    }

    /** Lets time pass (two seconds): delayed work such as the stores' refresh after a change, the server's confirmations. */
    static App later(App app) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return app.settle();
    }

    /** Sets a paid feature, as the server would for a paying customer (configuration-enable.<feature>). */
    static void paid(String feature) {
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes("Preferences", null, "configuration-enable." + feature, "true");
    }

    /** The channel of the notification shown, or null when none is. */
    static NotificationChannel notificationChannel() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        return shown.isEmpty() ? null : manager.getNotificationChannel(shown.get(shown.size() - 1).getChannelId());
    }

    /** Another app the app started for a result (app.outside) answers it. */
    static App answer(App app, Intent started, int resultCode, Intent data) {
        shadowOf(app.top()).receiveResult(started, resultCode, data);
        return app.settle();
    }

    /** Another app on the device handles this intent (shown in the app's choosers under the label). */
    static void installed(Intent intent, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example." + label.toLowerCase();
        info.activityInfo.name = info.activityInfo.packageName + ".Main";
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Moves the focus to a field (the one that had it loses it), as a tap into the field does. */
    static App focus(App app, int id) {
        app.view(id).requestFocus();
        return app.settle();
    }

    /** Picks an entry of the navigation list (ActionBarController.ACTION_*_POSITION). */
    static App page(App app, int position) {
        app.top(cortext.class).getActionBar().setSelectedNavigationItem(position);
        return app.settle();
    }
}
