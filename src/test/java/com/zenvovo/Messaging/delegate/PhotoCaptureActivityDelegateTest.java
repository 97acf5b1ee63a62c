/*
 * Runs the attach-photo menu through several outcomes: the chooser dismissed, the camera
 * cancelled, the camera reporting OK without a file, a real capture, and a rotated gallery pick.
 * After each step it compares the fake gallery's entry count and the attachment bar's children. It
 * reads the attached photo's pixel size by decoding only its bounds.
 */
package com.zenvovo.Messaging.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Gallery;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OnePhoto;
import com.zenvovo.Messaging.UI.View.AttachmentData;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The camera's ways back to the conversation, and the chooser's placeholder in the media store. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCaptureActivityDelegateTest {

    /**
     * The newest outside intent must be the camera request; its EXTRA_OUTPUT uri is where the fake
     * camera writes.
     */
    private static Uri output(App app) {
        Intent camera = app.outside.get(app.outside.size() - 1);
        assertEquals(Gallery.CAMERA, camera.getComponent());
        return camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /** Width x height of the photo the attachment bar holds. */
    private static String size(ViewGroup bar) {
        // The first bar item's tag is AttachmentData holding a OnePhoto, and getPhotoForSend gives
        // the bytes that would be sent.
        byte[] photo = ((OnePhoto) ((AttachmentData) bar.getChildAt(0).getTag()).getData()).getPhotoForSend();
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without building a bitmap.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(photo, 0, photo.length, size);
        return size.outWidth + "x" + size.outHeight;
    }

    @Test
    public void cameraCancelledEmptyOrTaken() {
        Gallery.install();
        Gallery.add(800, 600);
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Photo of the chart?");
        app.settle().clickText("Bruno Silva, RN");
        ViewGroup bar = (ViewGroup) ((ViewGroup) app.view(R.id.compose_attachment_scroll)).getChildAt(0);

        // the chooser dismissed: its placeholder goes
        app.menu(R.id.menu_attach_photo);
        // Opening the menu already added a placeholder, so the gallery holds 2; cancelling the
        // chooser brings it back to 1.
        assertEquals(2, Gallery.count());
        ShadowDialog.getLatestDialog().cancel();
        app.settle();
        assertEquals(1, Gallery.count());

        app.menu(R.id.menu_attach_photo).clickText("Camera").answer(Activity.RESULT_CANCELED, null);
        assertEquals(0, bar.getChildCount());
        assertEquals(1, Gallery.count());

        // the camera says OK but wrote nothing
        app.menu(R.id.menu_attach_photo).clickText("Camera").answer(Activity.RESULT_OK, null);
        // Nothing is attached and the gallery is back to its one entry.
        assertEquals("The camera could not take the photo.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bar.getChildCount());
        assertEquals(1, Gallery.count());

        // a portrait photo: scaled into 640x960, the capture leaves the gallery
        app.menu(R.id.menu_attach_photo).clickText("Camera");
        Gallery.write(output(app), 3000, 4000);
        app.answer(Activity.RESULT_OK, null);
        assertEquals(1, bar.getChildCount());
        // 3000x4000 fitted into 640x960: 640/3000 is smaller than 960/4000, so the width becomes
        // 640 and the height 4000 × 640/3000 = 853.3, read back as 853.
        assertEquals("640x853", size(bar));
        assertEquals(1, Gallery.count());

        // the × on the attachment takes it away
        app.click(R.id.attachment_item_delete);
        assertEquals(0, bar.getChildCount());

        // a landscape picture the camera tagged as turned 90°: attached upright
        Uri turned = Gallery.add(1200, 900);
        Gallery.orientation(turned, ExifInterface.ORIENTATION_ROTATE_90);
        app.menu(R.id.menu_attach_photo).clickText("Gallery").answer(Activity.RESULT_OK, new Intent().setData(turned));
        // 1200x900 turned 90° stands as 900x1200. Scaled by 640/900, which is below 960/1200, that
        // gives 640 wide and 1200 × 640/900 = 853.3, read back as 853.
        assertEquals("640x853", size(bar));
        app.click(R.id.attachment_item_delete);
        // Once the last attachment is deleted, the delegate's known records are null.
        assertNull(PhotoCaptureActivityDelegate.getKnownRecords());
    }
}
