package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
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

/** Settings → Send logs → support code → logging on → send; support receives the log. */
@RunWith(RobolectricTestRunner.class)
public class SendLogsTest {

    @Test
    public void enableLoggingAndSend() {
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        app.nav("Settings").click(R.id.settings_logging);
        app.type(R.id.passcode_box, "911").clickText("Next");
        app.top(SendLog.class);
        // Logging starts off, so the send button stays disabled until the toggle row is clicked.
        assertFalse(app.view(R.id.sendLogButton).isEnabled());
        app.click(R.id.send_log_toggle_root).click(R.id.sendLogButton);
        assertTrue(app.texts(), app.texts().contains("[dialog] The logs were sent."));
        assertEquals(1, StandIn.receivedLogs().size());
        assertTrue(StandIn.receivedLogs().get(0).length() > 0);
    }
}
