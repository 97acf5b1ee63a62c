package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.LoginWeb;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenFromLinkTest {

    /** What a browser starts for a link of the app's scheme. */
    public static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClassName(RuntimeEnvironment.getApplication(), LoginWeb.class.getName());
    }

    @Test
    public void aLinkOpensTheConversation() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        app.open(link("cortext://conversation?user=gus"));
        app.top(cortext.class);
        assertTrue(app.texts(), app.texts().contains("Gus Lindqvist, RRT"));
        assertTrue(app.view(R.id.compose_edittext).isShown());
        app.back();
        assertTrue(app.texts(), app.texts().contains("Inbox"));
    }
}
