/*
 * Runs one session through three cases in order: a met required version, an update screen opened
 * with cancel allowed, and a required version above the app's own with no upgrade URL.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UpdateApplication;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules: a met version asks nothing; an optional prompt cancels; a mandatory one without a URL leaves on Back. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptRulesTest {

    @Test
    public void metOptionalAndBack() {
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        StandIn.setRequiredVersion("1.0", null);
        app.settle().top(cortext.class);

        // Opened directly with KEY_ALLOW_CANCEL, the screen must offer Cancel rather than Exit.
        // Its exit button then returns to the inbox without ending the app.
        app.top().startActivity(new Intent(app.top(), UpdateApplication.class)
                .putExtra(UpdateApplication.KEY_ALLOW_CANCEL, new String[] { "warn", "", "" }));
        app.settle().top(UpdateApplication.class);
        assertTrue(app.texts(), app.texts().contains("Cancel | Update"));
        app.click(R.id.update_button_exit).top(cortext.class);
        assertFalse(app.exited);

        StandIn.setRequiredVersion("99.0", null);
        app.settle().top(UpdateApplication.class);
        // No upgrade URL was given, so the Update button stays disabled and Back is the way out,
        // which ends the app.
        assertFalse(app.view(R.id.update_button_update).isEnabled());
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle();
        assertTrue(app.exited);
    }
}
