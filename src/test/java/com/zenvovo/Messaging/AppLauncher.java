package com.zenvovo.Messaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app from its launcher activity under Robolectric and prints the activity on
 * top and the texts it shows. Run with `mvn test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        App app = App.launch();
        System.out.println("On top: " + app.top().getClass().getName());
        System.out.println("Shows: " + app.texts());
    }
}
