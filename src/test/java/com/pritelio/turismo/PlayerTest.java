/*
 * Drives the audio header on the detail screen of place "501" under Robolectric. setUp registers a
 * 60 s duration with ShadowMediaPlayer for the audio file's path, so the header reads "/ 1:00"
 * once the app plays that file. The first test deletes the prefetched file, taps play, and follows
 * the header's icon and time text through pause, seek, resume and stop. The second test restarts
 * BackendStub on an empty temporary data folder so the download fails, and restores it in finally.
 * Every helper reads views from the header, which is the view holder at adapter position 0 of the
 * RecyclerView.
 */
package com.pritelio.turismo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritelio.turismo.activity.InfoDetailActivity;
import com.pritelio.turismo.bo.InfoItemBo;
import com.pritelio.turismo.util.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubs.backend.BackendStub;

/**
 * The audio guide in the header of the place with audio (Museo Histórico, "501"): play downloads
 * the file and PlayerService plays it; the header follows pause, seek and stop.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * A fresh empty directory for each test, used only as the backend's data root so the audio
     * cannot be served.
     */
    @Rule
    public TemporaryFolder emptyData = new TemporaryFolder();

    private File audio;

    @Before
    public void setUp() {
        AppDriver.reset();
        // The app's download target; it must be the same path that is registered with
        // ShadowMediaPlayer below, or the shadow would not know this media.
        audio = FileUtils.getAudioFile(AppDriver.app(), "audio_museo.wav");
        // MediaInfo(60000, 0) gives a 60000 ms duration and no preparation delay, which is where
        // the "1:00" in every time assertion comes from.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void playDownloadsThenHeaderFollowsPauseSeekAndStop() throws Exception {
        AppDriver.loadContent("turismo_es");
        // Storing the content prefetches the audio: remove it so play has to download it.
        assertTrue(AppDriver.waitFor(() -> audio.exists()));
        // delete returns false when the file is absent, so this assertion also proves the prefetch
        // had written it, and that play must now download it.
        assertTrue(audio.delete());
        Activity detail = openMuseo();

        click(detail, R.id.llPlayPause);
        // The download, then the service's broadcast, reach the header.
        assertTrue(AppDriver.waitFor(() -> icon(detail) == R.drawable.ic_pause_24dp));
        // Checks the player itself is running, not only that the icon changed.
        assertTrue(AppDriver.player().isPlaying());
        assertTrue(audio.length() > 0);
        assertEquals("0:00 / 1:00", time(detail));
        // Idling 2000 ms advances playback, so the time moves from 0:00 to 0:02.
        AppDriver.idle(2000);
        assertEquals("0:02 / 1:00", time(detail));

        click(detail, R.id.llPlayPause);
        AppDriver.idle(2000);
        // After pause, the same 2 s idle leaves the time at 0:02 and restores the play icon.
        assertEquals(R.drawable.ic_play_arrow_24dp, icon(detail));
        assertEquals("0:02 / 1:00", time(detail));

        // A tap at the middle of the bar seeks to half of 60 s, which is 0:30.
        tapMiddle((SeekBar) header(detail).findViewById(R.id.sbPlay));
        AppDriver.idle(100);
        assertEquals("0:30 / 1:00", time(detail));

        click(detail, R.id.llPlayPause);
        AppDriver.idle(1000);
        assertEquals(R.drawable.ic_pause_24dp, icon(detail));
        // One second after resuming from 0:30 the header shows 0:31.
        assertEquals("0:31 / 1:00", time(detail));

        // Stop rewinds to 0:00 as well as halting, unlike pause.
        click(detail, R.id.llStop);
        AppDriver.idle(2000);
        assertFalse(AppDriver.player().isPlaying());
        assertEquals(R.drawable.ic_play_arrow_24dp, icon(detail));
        assertEquals("0:00 / 1:00", time(detail));
    }

    @Test
    public void audioMissingOnServerShowsErrorAlert() throws Exception {
        // The backend is stopped before the property changes and started after it, so the running
        // server uses the empty folder as its data.
        BackendStub.stop();
        System.setProperty("backend.data", emptyData.getRoot().getAbsolutePath());
        try {
            BackendStub.start();
            AppDriver.loadContent("turismo_es");
            Activity detail = openMuseo();

            click(detail, R.id.llPlayPause);
            assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog()
                    instanceof android.support.v7.app.AlertDialog));
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(detail.getString(R.string.error), message.getText().toString());
            // A failed download leaves no file behind, and nothing plays.
            assertFalse(audio.exists());
            assertFalse(AppDriver.player().isPlaying());
        } finally {
            // Restoring in finally keeps the normal data for later tests even when an assertion
            // above fails.
            BackendStub.stop();
            System.clearProperty("backend.data");
            BackendStub.start();
        }
    }

    /**
     * Waits until position 0 has a view holder, because header() dereferences it without a null
     * check.
     */
    private static Activity openMuseo() {
        Activity detail = AppDriver.start(InfoDetailActivity.newIntent(AppDriver.app(),
                InfoItemBo.getWithAttributes(AppDriver.app(), "501")));
        assertTrue(AppDriver.waitFor(() -> rows(detail).findViewHolderForAdapterPosition(0) != null));
        return detail;
    }

    private static RecyclerView rows(Activity detail) {
        return detail.findViewById(R.id.rvPrincipal);
    }

    private static View header(Activity detail) {
        // findViewHolderForAdapterPosition returns null until the row is laid out; callers rely on
        // openMuseo having waited for it.
        return rows(detail).findViewHolderForAdapterPosition(0).itemView;
    }

    private static void click(Activity detail, int id) {
        header(detail).findViewById(id).performClick();
        // The 100 ms idle lets the work posted by the click run before the next assertion.
        AppDriver.idle(100);
    }

    private static int icon(Activity detail) {
        ImageView icon = header(detail).findViewById(R.id.ivPlayPause);
        // getCreatedFromResId gives the drawable's source resource id, so the icon can be compared
        // with R.drawable constants.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static String time(Activity detail) {
        return ((TextView) header(detail).findViewById(R.id.tvCurrentTimeAndDuration)).getText().toString();
    }

    /** A user's tap halfway along the bar. */
    private static void tapMiddle(SeekBar bar) {
        // x is the centre of the track between the paddings: for example, width 400 with 16 px on
        // each side gives 16 + 368 / 2 = 200.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point and time make a tap, not a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
