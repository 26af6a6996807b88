/*
 * Checks how content arrives from BackendStub. The language picker stores the chosen locale in
 * MySharedPref along with the content; with the backend down it shows the error, opens home and
 * leaves the locale "no_mode". When the last sync is more than 24 h old, home keeps the new Info
 * pending (InfoBo.getNewInfo), stores it, clears the pending copy and advances lastSincro. A
 * splash started with the sync flag stores pending content without downloading, and storing
 * content fetches each audio file byte for byte.
 */
package com.pritelio.turismo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritelio.turismo.activity.MainActivity;
import com.pritelio.turismo.activity.SettingsActivity;
import com.pritelio.turismo.activity.SplashActivity;
import com.pritelio.turismo.bo.InfoBo;
import com.pritelio.turismo.bo.InfoItemBo;
import com.pritelio.turismo.dao.DatabaseHelper;
import com.pritelio.turismo.dto.Info;
import com.pritelio.turismo.util.FileUtils;
import com.pritelio.turismo.util.MySharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendStub;

/**
 * Getting the content from the backend: the first language choice (job 2), the daily update and
 * the splash's pending sync (job 13), and the audio prefetch (job 14).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SyncTest {

    /**
     * One hour in ms, for the 23 h and 25 h offsets around the 24 h threshold.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private MySharedPref prefs;

    @Before
    public void setUp() {
        AppDriver.reset();
        prefs = new MySharedPref(AppDriver.app());
    }

    @Test
    public void firstLanguageChoiceStoresTheContentAndOpensHomeInThatLanguage() {
        final Activity picker = AppDriver.start(SettingsActivity.newIntent(AppDriver.app()));
        picker.findViewById(R.id.llPortugues).performClick();
        // The picker finishes once it has handled the choice, before home opens.
        assertTrue(AppDriver.waitFor(() -> picker.isFinishing()));
        Activity home = AppDriver.follow(picker, 100);

        assertTrue(home instanceof MainActivity);
        assertEquals("turismo_por", prefs.getCurrentLocale());
        // The home tiles show the category titles in Portuguese.
        assertEquals(Arrays.asList("Hospedagem", "Gastronomia", "Atrativos próximos e da região",
                "Museus", "Serviços", "Compras"), tiles(home));
        // Only the "turismo_es" tree is stored, with its items' attributes; "reclamos" is not.
        assertEquals(1, InfoItemBo.getWithAttributes(AppDriver.app(), "501").getAudios().size());
        assertNull(InfoItemBo.get(AppDriver.app(), "950"));
        assertNull(InfoItemBo.get(AppDriver.app(), "951"));
    }

    @Test
    public void firstLanguageChoiceWithTheBackendDownShowsTheErrorThenHome() {
        BackendStub.stop();
        final Activity picker = AppDriver.start(SettingsActivity.newIntent(AppDriver.app()));
        picker.findViewById(R.id.llEspañol).performClick();
        assertTrue(AppDriver.waitFor(() -> picker.isFinishing()));

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(picker.getString(R.string.error),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertTrue(AppDriver.follow(picker, 100) instanceof MainActivity);
        // A failed first download leaves the locale at "no_mode".
        assertEquals("no_mode", prefs.getCurrentLocale());
    }

    @Test
    public void homeFetchesNewContentOnlyAfterADayAndStoresItInTheBackground() throws Exception {
        AppDriver.loadContent("turismo_es");
        // The stored content lacks an item the backend has.
        DatabaseHelper.getWritable(AppDriver.app()).delete("InfoItem", "id = ?", new String[]{"501"});

        // Last sync under 24 h old: no request, nothing pending.
        long recent = System.currentTimeMillis() - 23 * HOUR;
        prefs.setLastSincro(recent);
        Activity home = AppDriver.start(MainActivity.newIntent(AppDriver.app()));
        // Three seconds is long enough for home to start a request if it were going to.
        AppDriver.idle(3000);
        // An unchanged lastSincro shows no sync ran.
        assertEquals(recent, prefs.getLastSincro());
        assertNull(InfoBo.getNewInfo(AppDriver.app()));
        AppDriver.leave(home);

        // Over 24 h old: the new content is kept pending, then stored and the pending one cleared.
        long before = System.currentTimeMillis();
        prefs.setLastSincro(before - 25 * HOUR);
        // The shared database, as a screen reading on another thread holds it.
        SQLiteDatabase reader = DatabaseHelper.getReadable(AppDriver.app());
        AppDriver.start(MainActivity.newIntent(AppDriver.app()));
        // The content first appears as pending while item 501 is still missing, then is stored and
        // the pending copy cleared.
        assertTrue(AppDriver.waitFor(() -> InfoBo.getNewInfo(AppDriver.app()) != null));
        assertNull(InfoItemBo.get(AppDriver.app(), "501"));
        assertTrue(AppDriver.waitFor(() -> InfoBo.getNewInfo(AppDriver.app()) == null));
        assertEquals("Museo Histórico", InfoItemBo.get(AppDriver.app(), "501").getTitle());
        // lastSincro moves to a time no earlier than the start of this step.
        assertTrue(prefs.getLastSincro() >= before);
        assertTrue(reader.isOpen());
    }

    @Test
    public void splashWithSincroStoresThePendingContentThenOpensHome() throws Exception {
        AppDriver.loadContent("turismo_es");
        DatabaseHelper.getWritable(AppDriver.app()).delete("InfoItem", "id = ?", new String[]{"501"});
        // The pending content is the backend's own file for info 367, parsed with Gson into Info.
        InfoBo.saveNewInfo(AppDriver.app(), new Gson().fromJson(
                new String(Files.readAllBytes(Paths.get("stubs/backend/data/api/info/367")), StandardCharsets.UTF_8),
                Info.class));
        // Nothing is downloaded: the pending content is what gets stored.
        BackendStub.stop();

        // The true argument asks the splash to store the pending content before moving on.
        final Activity splash = AppDriver.start(SplashActivity.onNewIntent(AppDriver.app(), true));
        assertTrue(AppDriver.waitFor(() -> splash.isFinishing()));
        Activity home = AppDriver.follow(splash, 100);
        assertTrue(home instanceof MainActivity);
        assertNull(InfoBo.getNewInfo(AppDriver.app()));
        // Item 501 is back, and could only have come from the pending content, since the backend
        // is down.
        assertNotNull(InfoItemBo.get(AppDriver.app(), "501"));
    }

    @Test
    public void storingTheContentDownloadsEveryAudioFile() throws Exception {
        final File audio = FileUtils.getAudioFile(AppDriver.app(), "audio_museo.wav");
        final Path served = Paths.get("stubs/backend/data/serviciospublicos/audio_museo.wav");
        // No audio exists before the content is stored.
        assertFalse(audio.exists());

        AppDriver.loadContent("turismo_es");
        // Polls until the size equals the served file's size, then compares the bytes.
        assertTrue(AppDriver.waitFor(() -> audio.length() == served.toFile().length()));
        assertArrayEquals(Files.readAllBytes(served), Files.readAllBytes(audio.toPath()));
    }

    private static List<String> tiles(Activity home) {
        // Only the laid-out tiles are read, in display order.
        RecyclerView tiles = home.findViewById(R.id.rvInicio);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            titles.add(((TextView) tiles.getChildAt(i).findViewById(R.id.tvInicioItem)).getText().toString());
        }
        return titles;
    }
}
