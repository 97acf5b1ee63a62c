package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenFromLinkTest {

    @Test
    public void aLinkOpensTheConversation() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        // App.link builds the link from the string, and open hands it to the app while the inbox
        // is on screen.
        app.open(App.link("cortext://conversation?user=gus"));
        app.top(cortext.class);
        assertTrue(app.texts(), app.texts().contains("Gus Lindqvist, RRT"));
        assertTrue(app.view(R.id.compose_edittext).isShown());
        app.back();
        assertTrue(app.texts(), app.texts().contains("Inbox"));
    }
}
