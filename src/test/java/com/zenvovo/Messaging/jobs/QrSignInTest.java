/*
 * Signs in by scanning a QR code drawn into fake camera frames, and holds the show helper that
 * QrScanRulesTest also uses. The camera permission is granted before launch, so the scan fragment
 * is built ready for its preview. The surface callback is then fired by hand to reach the camera.
 * Three codes are shown in order: a blank frame, which must raise no dialog; text that is not a
 * sign-in code, which must raise an error; and a well-formed code, which must reach cortext and
 * show the signed-in user's name.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.Messaging.fragments.signin.QRcodeScanTextureViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrSignInTest {

    @Test
    public void scanningTheComputersCodeSignsIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        App app = App.launch();
        app.clickText("Sign in");
        app.click(R.id.scan_in_linearLayout).click(R.id.am_at_computer_button);
        QRcodeScanTextureViewFragment scan = (QRcodeScanTextureViewFragment) app.top(Login.class).getCurrentFragment();
        TextureView preview = scan.getView().findViewById(R.id.camera_preview);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        Camera camera = ReflectionHelpers.getField(scan, "_camera");

        // With a blank frame nothing reacts, so the helper runs all 40 rounds before the check
        // that no dialog appeared.
        show(app, camera, null);
        assertNull(app.dialog());
        show(app, camera, "not a sign-in code");
        assertTrue(app.texts(), app.texts().contains("Invalid code"));
        app.clickText("OK");
        show(app, camera, "{\"jid\":\"alice@standin.example\",\"token\":\"Alice2024\",\"initiatingDeviceID\":\"pc-1\"}");
        app.top(cortext.class);
        assertTrue(app.texts(), app.texts().contains("Alice Moreau"));
    }

    /** The camera delivers frames showing the given QR code (none: a blank frame) until the app reacts. */
    static void show(App app, Camera camera, String code) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is a full-size brightness plane followed by a colour plane half that size,
        // so a 320x240 preview needs 76800 + 38400 = 115200 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // All bytes start at 255, which makes the brightness plane white; the code below is drawn
        // only into that plane.
        Arrays.fill(nv21, (byte) 255);
        if (code != null) {
            // The code is a square two thirds of the frame height, so a height of 240 gives
            // 160x160 pixels.
            BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.height * 2 / 3, size.height * 2 / 3);
            // For 320x240 and a 160-pixel code, left = 80 and top = 40, which centres the code.
            int left = (size.width - qr.getWidth()) / 2, top = (size.height - qr.getHeight()) / 2;
            for (int y = 0; y < qr.getHeight(); y++)
                for (int x = 0; x < qr.getWidth(); x++)
                    nv21[(top + y) * size.width + left + x] = (byte) (qr.get(x, y) ? 0 : 255);
        }
        // Frames are sent every 25 ms, up to 40 times, and stop once the app leaves Login or a
        // dialog opens.
        for (int i = 0; i < 40 && app.top() instanceof Login && app.dialog() == null; i++) {
            shadowOf(camera).invokePreviewCallback(nv21);
            Thread.sleep(25);
            app.settle();
        }
    }
}
