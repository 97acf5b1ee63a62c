/*
 * Drives the QR sign-in screen through three rules in one run: the camera permission request, a
 * device policy that turns the camera off, and a well-formed code that the server refuses. The
 * same Login activity is used throughout, but its current fragment is read again at each step,
 * because the fragment seen before the grant is replaced by a new one. The camera is taken from
 * that fragment only after the permission and policy steps. Frames reach it through
 * QrSignInTest.show, so both QR tests present codes the same way.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.fragments.base.CortextFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QrScanRulesTest {

    @Test
    public void cameraPermissionCameraPolicyAndARefusedCode() throws Exception {
        App app = App.launch();
        app.clickText("Sign in");
        app.click(R.id.scan_in_linearLayout).click(R.id.am_at_computer_button);
        Login login = app.top(Login.class);
        // no camera permission yet: it is asked for, and the screen is built anew once granted
        assertArrayEquals(new String[] { Manifest.permission.CAMERA }, shadowOf(login).getLastRequestedPermission().requestedPermissions);
        // Kept only to compare identities: after the grant, the current fragment must be a
        // different object.
        CortextFragment asking = login.getCurrentFragment();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.interrupt();
        assertNotSame(asking, login.getCurrentFragment());

        // a device policy that turns the camera off shows the error panel instead of the preview
        DevicePolicyManager policy = (DevicePolicyManager) login.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(login, "Admin");
        // The admin is made active before the policy call is made on its behalf.
        shadowOf(policy).setActiveAdmin(admin);
        policy.setCameraDisabled(admin, true);
        app.interrupt();
        assertEquals(View.VISIBLE, app.view(R.id.error_camera_container).getVisibility());
        assertEquals(View.GONE, app.view(R.id.preview_container).getVisibility());
        // Turning the camera back on and interrupting again restores the preview, which the scan
        // step below depends on.
        policy.setCameraDisabled(admin, false);
        app.interrupt();

        // a well-formed code the server refuses: "unable to sign in", and scanning goes on after OK
        TextureView preview = app.view(R.id.camera_preview);
        // The surface callback is fired by hand with a 320x240 texture, and only after that is the
        // fragment's _camera field read.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        Camera camera = ReflectionHelpers.getField(login.getCurrentFragment(), "_camera");
        QrSignInTest.show(app, camera, "{\"jid\":\"alice@standin.example\",\"token\":\"stale\",\"initiatingDeviceID\":\"pc-1\"}");
        assertTrue(app.texts(), app.texts().contains("Unable to sign in"));
        app.clickText("OK");
        assertTrue(shadowOf(camera).isPreviewing());
    }
}
