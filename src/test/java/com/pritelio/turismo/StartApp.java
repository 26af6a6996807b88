package com.pritelio.turismo;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under Robolectric (see README): launches the manifest's launcher activity with
 * the backend stand-in running, follows the activities the app starts, prints the screen it
 * reaches and saves it as target/screen.png. Not a test: Surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.reset();
        Intent launcher = AppDriver.app().getPackageManager()
                .getLaunchIntentForPackage(AppDriver.app().getPackageName());
        Activity screen = AppDriver.follow(AppDriver.start(launcher), 5000);
        File png = new File("target/screen.png");
        AppDriver.screenshot(screen, png);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : AppDriver.texts(screen)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
