/*
 * Opens CortextImageViewer from an intent whose UUID extra is the value StandIn.sendMessage
 * returned for a text-only message, and checks how the viewer gives up when no image comes.
 */
package com.zenvovo.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CortextImageViewerTest {

    /** A message without a photo (or no longer there) gives no image: the wait ends in an error toast. */
    @Test
    public void noImageForTheMessage() {
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        String text = StandIn.sendMessage("bruno", "No photo here");
        app.settle();
        app.open(new Intent(RuntimeEnvironment.getApplication(), CortextImageViewer.class).putExtra("UUID", text));
        // The latest dialog must be closed, not left showing, and the toast carries the error.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The image could not be downloaded.", ShadowToast.getTextOfLatestToast());
    }
}
