package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.SendLog;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Rules: a wrong support code is refused, the right one is remembered; sending fails offline; logging stays on. */
@RunWith(RobolectricTestRunner.class)
public class SendLogsRulesTest {

    @Test
    public void codeFailureAndRememberedState() {
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        app.nav("Settings").click(R.id.settings_logging);
        app.type(R.id.passcode_box, "123").clickText("Next");
        // The wrong code keeps the passcode step open with its error message showing.
        assertTrue(app.view(R.id.error_message).isShown());
        app.type(R.id.passcode_box, "911").clickText("Next").top(SendLog.class);
        app.click(R.id.send_log_toggle_root);
        StandIn.setServerReachable(false);
        app.click(R.id.sendLogButton);
        assertTrue(app.texts(), app.texts().contains("[dialog] The logs could not be sent."));
        assertTrue(StandIn.receivedLogs().isEmpty());
        ShadowDialog.getLatestDialog().dismiss();

        app.back().top(cortext.class);
        app.click(R.id.settings_logging).top(SendLog.class);
        // The button being enabled on return shows the logging toggle was remembered, and the
        // click after this turns it off.
        assertTrue(app.view(R.id.sendLogButton).isEnabled());
        app.click(R.id.send_log_toggle_root);
        assertFalse(app.view(R.id.sendLogButton).isEnabled());
    }
}
