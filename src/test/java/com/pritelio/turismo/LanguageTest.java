/*
 * Checks the language switch in SettingsActivity, reached from the home drawer's last row. Picking
 * another language reopens the home screen with the stored locale changed and its titles in that
 * language. Picking the current language only closes settings. Each language row has a check view
 * that is VISIBLE for the current language and INVISIBLE for the others.
 */
package com.pritelio.turismo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritelio.turismo.activity.MainActivity;
import com.pritelio.turismo.activity.SettingsActivity;
import com.pritelio.turismo.util.MySharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Changing the language from the drawer's settings entry (job 12).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class LanguageTest {

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    @Test
    public void anotherLanguageReopensTheHomeInItAndTheSameOneJustCloses() throws Exception {
        AppDriver.loadContent("turismo_es");
        Activity home = AppDriver.start(MainActivity.newIntent(AppDriver.app()));
        // The idle lets the drawer rows bind before ajustesRow reads them by position.
        AppDriver.idle(200);

        Activity settings = openAjustes(home);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ctvEspaniol).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.ctvPortugues).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.ctvIngles).getVisibility());

        // English is not the current language, so the tap leads to a new MainActivity instead of
        // just closing.
        settings.findViewById(R.id.llIngles).performClick();
        home = AppDriver.follow(settings, 500);
        assertTrue(home instanceof MainActivity);
        // MySharedPref stores the locale as the content key, which becomes turismo_en after the
        // switch.
        assertEquals("turismo_en", new MySharedPref(AppDriver.app()).getCurrentLocale());
        // Tiles from the data's English titles, toolbar actions from the English strings.
        assertEquals(Arrays.asList("Map", "Search", "Accommodation", "Food and drink",
                "Nearby and regional attractions", "Museums", "Services", "Shopping"), AppDriver.texts(home));
        // The Ajustes row's title comes from string resources, so it reads Settings once English
        // is current.
        assertEquals("Settings", ((TextView) ajustesRow(home).findViewById(R.id.tvNavigationView)).getText().toString());

        settings = openAjustes(home);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ctvIngles).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.ctvEspaniol).getVisibility());
        // English is now current: the tap only finishes settings, and nextStarted finds nothing.
        settings.findViewById(R.id.llIngles).performClick();
        assertTrue(settings.isFinishing());
        assertNull(AppDriver.nextStarted());
    }

    private static View ajustesRow(Activity home) {
        RecyclerView menu = home.findViewById(R.id.nav_recycler);
        // Takes the last adapter position, so it finds Ajustes however many menus come before it.
        return menu.findViewHolderForAdapterPosition(menu.getAdapter().getItemCount() - 1).itemView;
    }

    /** Taps the drawer's last row (ajustes) and follows to the settings screen it opens. */
    private static Activity openAjustes(Activity home) {
        ajustesRow(home).performClick();
        Activity settings = AppDriver.follow(home, 200);
        assertTrue(settings instanceof SettingsActivity);
        return settings;
    }
}
