package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UpdateApplication;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server requires a newer version: the update prompt opens the update page; Exit leaves the app. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    @Test
    public void mandatoryUpdate() {
        App.allowPermissions();
        App app = App.launch().signIn("chen", "ChenWei2024", "4831").later(2000);
        StandIn.setRequiredVersion("99.0", "https://example.org/update");
        app.settle().top(UpdateApplication.class);
        assertTrue(app.texts(), app.texts().contains("Update required | 99.0 | Exit | Update"));
        app.click(R.id.update_button_update);
        assertEquals(Intent.ACTION_VIEW, app.outside.get(0).getAction());
        assertEquals("https://example.org/update", app.outside.get(0).getDataString());
        // one prompt, back from the browser and on a relaunch once the PIN is entered: the app is under it
        app.back().top(UpdateApplication.class).finish();
        app.settle().top(cortext.class);
        app = app.relaunch().enterPin("4831");
        app.top(UpdateApplication.class).finish();
        app.settle().top(cortext.class);
        app = app.relaunch().enterPin("4831").click(R.id.update_button_exit);
        assertTrue(app.exited);
    }
}
