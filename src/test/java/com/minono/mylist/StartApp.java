package com.minono.mylist;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would, under Robolectric: the harness does the host's part (the
 * application, the manifest's providers that Robolectric does not create), launches AppStart and
 * follows the activities the app starts by itself. It prints the texts on screen and saves a
 * screenshot to target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = AppHost.launch();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        AppHost.printTexts(activity.getWindow().getDecorView());
        AppHost.saveScreenshot(activity.getWindow().getDecorView(), "target/screen.png");
    }
}
