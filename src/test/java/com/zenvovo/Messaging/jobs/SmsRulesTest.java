package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules (paid): a phone contact with several numbers asks for one; a single number is taken as it
 * is, with a warning when it is no valid mobile number, picked before or after the text; a text goes to one
 * number only; the keyboard's Send sends nothing while the send button is disabled.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsRulesTest {

    /** The phone's contacts: Nora with a mobile and a work number, Omar with one short number. */
    public static class PhoneContacts extends ContentProvider {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            rows.addRow(new Object[] {"1", "Nora Quinn", "617-555-0188", Phone.CONTENT_ITEM_TYPE, Phone.TYPE_MOBILE, null});
            rows.addRow(new Object[] {"1", "Nora Quinn", "617-555-0189", Phone.CONTENT_ITEM_TYPE, Phone.TYPE_WORK, null});
            rows.addRow(new Object[] {"1", "Nora Quinn", "12", Phone.CONTENT_ITEM_TYPE, Phone.TYPE_HOME, null});
            rows.addRow(new Object[] {"2", "Omar Reyes", "555-0177", Phone.CONTENT_ITEM_TYPE, Phone.TYPE_MOBILE, null});
            return rows;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void numberChoiceInvalidNumberAndOneRecipient() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        App.paid("out-of-band");
        app.menu(R.id.menu_compose).typeKeys(R.id.search_edittext, "Nox").type(R.id.search_edittext, "No");    // a typo taken back
        app.clickRow("Nora Quinn");
        assertTrue(app.texts(), app.texts().contains("[dialog] Choose a number for Nora Quinn"));
        app.clickRow("Work: 617-555-0189");
        assertTrue(app.texts(), app.texts().startsWith("Nora Quinn |") && app.texts().contains("sent as a text message (SMS)"));

        app.back().menu(R.id.menu_compose).typeKeys(R.id.search_edittext, "Om").clickRow("Omar Reyes");
        assertTrue(app.texts(), app.texts().contains("555-0177 is not a valid mobile number."));
        sendByKeyboard(app, "Hi Omar");    // the send button is disabled: the keyboard's Send sends nothing
        assertTrue(StandIn.messagesFor("alice").isEmpty());

        app.back().menu(R.id.menu_compose).type(R.id.search_edittext, "Br").clickRow("Bruno Silva, RN");
        app.typeKeys(R.id.search_edittext, "617").view(R.id.compose_edittext).requestFocus();
        assertTrue(app.settle().texts(), app.texts().contains("Group text not allowed"));
        sendByKeyboard(app, "Hi Bruno");
        assertTrue(StandIn.messagesFor("bruno").isEmpty());

        // the number picked after the text: the same
        app.back().menu(R.id.menu_compose).type(R.id.compose_edittext, "Hi Omar").typeKeys(R.id.search_edittext, "Om").clickRow("Omar Reyes");
        sendByKeyboard(app, false);
        app.back().menu(R.id.menu_compose).type(R.id.compose_edittext, "Hi Nora").typeKeys(R.id.search_edittext, "No").clickRow("Nora Quinn");
        assertTrue(app.clickRow("Home: 12").texts(), app.texts().contains("12 is not a valid mobile number."));
        sendByKeyboard(app, false);
        assertTrue(StandIn.messagesFor("alice").isEmpty());
        app.back().menu(R.id.menu_compose).type(R.id.compose_edittext, "Hi Nora").typeKeys(R.id.search_edittext, "No").clickRow("Nora Quinn");
        sendByKeyboard(app.clickRow("Work: 617-555-0189"), true);
        assertEquals("Hi Nora", StandIn.messagesFor("alice").get(0).get("Text"));
    }

    private static void sendByKeyboard(App app, String text) {
        sendByKeyboard(app.type(R.id.compose_edittext, text), false);
    }

    /** The keyboard's Send, the send button clickable (or not) as given. */
    private static void sendByKeyboard(App app, boolean clickable) {
        assertEquals(clickable, app.view(R.id.compose_send).isClickable());
        app.<EditText>view(R.id.compose_edittext).onEditorAction(EditorInfo.IME_ACTION_SEND);
        app.settle();
    }
}
