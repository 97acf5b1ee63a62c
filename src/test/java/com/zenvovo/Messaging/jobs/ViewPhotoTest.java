/*
 * Signs in and has another user send a photo with a smaller thumbnail. It then opens the
 * conversation, taps the image, and checks that the viewer's web page carries the full-size JPEG
 * and that Back returns to the conversation screen.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.CortextImageViewer;
import com.zenvovo.Messaging.Gallery;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewPhotoTest {

    @Test
    public void tapAReceivedPhotoToSeeItFullScreen() {
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        byte[] photo = Gallery.jpeg(1200, 900);
        // The photo (1200 by 900) and the thumbnail (200 by 150) differ, so finding the photo's
        // Base64 in the page shows the viewer loaded the full image, not the thumbnail.
        StandIn.sendPhoto("bruno", "The wound today", photo, Gallery.jpeg(200, 150));
        app.settle().clickText("Bruno Silva, RN");

        app.click(R.id.message_image);
        WebView viewer = app.top(CortextImageViewer.class).findViewById(R.id.picture_webviewer);
        // No dialog may still be showing once the viewer is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String page = shadowOf(viewer).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("data:image/jpeg;base64," + Base64.encodeToString(photo, Base64.DEFAULT)));
        app.back();
        assertEquals(cortext.class, app.top().getClass());
    }
}
