/*
 * Follows alice's Account photo from a gallery pick, through an external crop, to deletion,
 * reading each result as bruno sees it on the server. photo() decodes that stored image and is
 * reused by AccountRulesTest.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Gallery;
import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Account page shows my data; a gallery photo, cropped, becomes my photo; then I delete it. */
@RunWith(RobolectricTestRunner.class)
public class AccountPhotoTest {

    /**
     * Returns null when the viewer's copy of alice's record has no Photo_Native_Image; otherwise
     * decodes the stored bytes into a Bitmap.
     */
    static Bitmap photo(String viewer) {
        Object photo = StandIn.contact(viewer, "alice").get("Photo_Native_Image");
        if (photo == null)
            return null;
        byte[] bytes = PYTHON_MESSAGING_APPLICATION.getByteArrayObjectBytes(photo);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void galleryPhotoCroppedThenDeleted() {
        Gallery.install();
        Uri image = Gallery.add(400, 300);
        // A handler for the crop action is made available, so the app sends the picked image to
        // it; AccountRulesTest runs the same flow without one.
        Steps.installed(new Intent("com.android.camera.action.CROP").setDataAndType(image, "image/*"), "Crop");
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        app.nav("Account");
        assertTrue(app.texts(), app.texts().contains("Alice Moreau, MD | User name | alice | Password | password"));

        app.click(R.id.account_settings_avatar_selector).clickText("Gallery");
        app.answer(Activity.RESULT_OK, new Intent().setData(image));
        // outside holds the intents the app sent to other apps: index 0 is the gallery pick and
        // index 1 is the crop request.
        Intent crop = app.outside.get(1);
        assertEquals(image, crop.getData());
        Bitmap square = Bitmap.createBitmap(crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), Bitmap.Config.ARGB_8888);    // the size asked for
        app.answer(Activity.RESULT_OK, new Intent().putExtra("data", square));
        // A blank bitmap of the requested outputX by outputY size comes back, and the stored photo
        // is 120 by 120, so the app asked for a square of that size.
        assertEquals(120, photo("bruno").getWidth());
        assertEquals(120, photo("bruno").getHeight());

        app.click(R.id.account_settings_avatar_selector).clickText("Delete photo");
        assertNull(photo("bruno"));
    }
}
