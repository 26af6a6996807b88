/*
 * Covers the launch from the launcher intent. Acceptance of the terms is stored under "licencia"
 * in the "PTur" SharedPreferences. With nothing stored, the launch reaches PrivacidadActivity.
 * Accepting without ticking the check only shows an alert; ticking and accepting stores the flag
 * and restarts SplashActivity in a cleared task, and that splash opens SettingsActivity after at
 * least 2 s. With content loaded, the splash leads to MainActivity instead.
 */
package com.pritelio.turismo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritelio.turismo.activity.MainActivity;
import com.pritelio.turismo.activity.PrivacidadActivity;
import com.pritelio.turismo.activity.SettingsActivity;
import com.pritelio.turismo.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (job 1): the launcher's splash, the terms screen, and where the splash goes next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SplashTest {

    /**
     * The preferences where the terms screen records acceptance.
     */
    private SharedPreferences terms;

    @Before
    public void setUp() {
        AppDriver.reset();
        terms = AppDriver.app().getSharedPreferences("PTur", 0);
    }

    @Test
    public void firstLaunchAsksForTheTermsThenRestartsTheSplash() {
        Activity privacidad = AppDriver.follow(AppDriver.start(launcher()), 100);
        assertTrue(privacidad instanceof PrivacidadActivity);

        Button accept = acceptButton(privacidad);
        accept.performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Debe aceptar los terminos y condiciones",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // A refused accept stores nothing and starts nothing.
        assertFalse(terms.getBoolean("licencia", false));
        assertNull(AppDriver.nextStarted());
        alert.dismiss();

        privacidad.findViewById(R.id.check).performClick();
        accept.performClick();
        assertTrue(terms.getBoolean("licencia", false));
        Intent restart = AppDriver.nextStarted();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask keeps only the two flags under test, so any other flags on the intent don't
        // affect the check.
        assertEquals(newTask, restart.getFlags() & newTask);

        // No language yet: the splash opens the picker in access mode (toolbar hidden) after 2 s.
        long created = SystemClock.uptimeMillis();
        final Activity splash = AppDriver.start(restart);
        assertTrue(AppDriver.waitFor(() -> splash.isFinishing()));
        // The uptime clock shows the splash waited at least 2000 ms before finishing.
        assertTrue(SystemClock.uptimeMillis() - created >= 2000);
        Activity picker = AppDriver.follow(splash, 200);
        assertTrue(picker instanceof SettingsActivity);
        // INVISIBLE, not GONE, is what the picker's access mode sets on the toolbar.
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void returningUserGoesFromTheSplashToHome() throws Exception {
        AppDriver.loadContent("turismo_es");
        // The 2100 ms allowance covers the splash's 2 s delay.
        Activity home = AppDriver.follow(AppDriver.start(launcher()), 2100);
        assertTrue(home instanceof MainActivity);
        assertTrue(AppDriver.texts(home).contains("Alojamiento"));
    }

    private static Intent launcher() {
        return AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
    }

    /** The accept button has no id: it is the one showing R.string.aceptar. */
    private static Button acceptButton(Activity activity) {
        String aceptar = activity.getString(R.string.aceptar);
        // getTouchables gives the focusable views; the button is matched by text with
        // contentEquals, because getText returns a CharSequence.
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button && aceptar.contentEquals(((Button) view).getText())) {
                return (Button) view;
            }
        }
        // Fails the test when no button shows that text.
        throw new AssertionError("no " + aceptar + " button");
    }
}
