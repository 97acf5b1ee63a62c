package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.NumberPicker;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.AvailabilitySettingsActivity;
import com.zenvovo.Messaging.OffsetTimePicker;
import com.zenvovo.Messaging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The expiry picker: a new expiry reaches the availability screen; date steps; no expiry given. */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityPickerTest {

    private static void scroll(App app, int id, int value) {
        NumberPicker picker = app.view(id);
        int old = picker.getValue();
        picker.setValue(value);
        ((NumberPicker.OnValueChangeListener) app.top()).onValueChange(picker, old, value);
        app.settle();
    }

    @Test
    public void pickAnExpiry() {
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        App.paid("availability");
        app.nav("Settings").click(R.id.setting_user_status);
        app.click(R.id.availability_dnd).click(R.id.expires_on_group);
        app.top(OffsetTimePicker.class);
        // from Today only the next day can be reached; a farther jump is undone
        scroll(app, R.id.date_picker, 0);
        scroll(app, R.id.date_picker, 5);
        assertEquals(0, ((NumberPicker) app.view(R.id.date_picker)).getValue());
        scroll(app, R.id.date_picker, 1);
        app.menu(R.id.menu_done).top(AvailabilitySettingsActivity.class);
        assertTrue(app.texts(), app.texts().contains("Do not disturb until Tomorrow at"));

        // opened without an expiry, the picker starts at now
        app.top().startActivity(new Intent(app.top(), OffsetTimePicker.class));
        app.settle().top(OffsetTimePicker.class);
        assertTrue(app.texts(), app.texts().contains("Expires on | Today at"));
    }
}
