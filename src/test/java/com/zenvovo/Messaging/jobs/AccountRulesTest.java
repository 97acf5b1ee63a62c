/*
 * Signs in as alice and checks three Account rules in sequence: a photo picked without a crop app,
 * the help menu entry, and the password row once ad-auth is licensed.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zenvovo.Messaging.AccountSettingsHelp;
import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Gallery;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules: without a crop app the photo is scaled to the avatar size; help in the menu; AD sign-in hides the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void uncroppedPhotoHelpAndAdAuth() {
        Gallery.install();
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        app.nav("Account");
        app.click(R.id.account_settings_avatar_selector).clickText("Gallery");
        // With no crop handler, the 400 by 300 image is scaled to 120 wide. 120/400 is 0.3, and
        // 300 × 0.3 gives the 90 height, keeping 4:3.
        app.answer(Activity.RESULT_OK, new Intent().setData(Gallery.add(400, 300)));
        Bitmap photo = AccountPhotoTest.photo("bruno");
        assertEquals(120, photo.getWidth());
        assertEquals(90, photo.getHeight());

        app.menu(R.id.menu_account_settings_help).top(AccountSettingsHelp.class);
        app.back().top(cortext.class);
        assertTrue(app.view(R.id.account_settings_change_password).isShown());
        // Account is left and reopened through Settings so that its screen is built again after
        // the licence change.
        App.paid("ad-auth");
        app.nav("Settings");
        app.nav("Account");
        assertFalse(app.view(R.id.account_settings_change_password).isShown());
    }
}
