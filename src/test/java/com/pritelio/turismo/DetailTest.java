/*
 * Tests the item detail screen end to end under Robolectric, on the sample content that each test
 * stores in Spanish mode first. Each test builds InfoDetailActivity for an item read by id with
 * InfoItemBo. It waits until the RecyclerView has bound its header at position 0, then reads views
 * or clicks them. Choosers and screens the app asks for are taken off the app's started-activity
 * queue with AppDriver.nextStarted, in order, and AppDriver.follow starts the next screen as
 * Android would. A check must therefore read the intent its own click produced before the next
 * click queues another one.
 */
package com.pritelio.turismo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pritelio.turismo.activity.Detail_Image;
import com.pritelio.turismo.activity.InfoActivity;
import com.pritelio.turismo.activity.InfoDetailActivity;
import com.pritelio.turismo.activity.MapsActivity;
import com.pritelio.turismo.bo.InfoItemBo;
import com.pritelio.turismo.dto.InfoItem;
import com.pritelio.turismo.util.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The item detail (InfoDetailActivity): its header, children rows, contact actions and the
 * full-screen image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class DetailTest {

    /**
     * Runs before every test. The expected Spanish strings below depend on the turismo_es mode,
     * and the fresh database means no item state carries over from another test.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        AppDriver.loadContent("turismo_es");
    }

    /**
     * Job 5: the detail of Hoteles lists its children after its header; a tap opens the hotel's
     * detail: path and title in the toolbar, its image, stars, contact data and description.
     */
    @Test
    public void detailShowsChildrenThenHotelPathStarsContactDataAndDescription() {
        // Item 21 is the Hoteles category. Its toolbar header shows only the parent's name, while
        // a hotel below shows the full path. Rows start at 1 because position 0 is the header.
        InfoDetailActivity hoteles = open(InfoItemBo.getWithAttributes(AppDriver.app(), "21"));
        assertEquals("Alojamiento", text(hoteles, R.id.tvToolbarHeader));
        assertEquals(Arrays.asList("Hotel Ribera", "Gran Hotel Las Orquídeas", "Hotel Avenida"),
                Arrays.asList(text(row(hoteles, 1), R.id.tvTitle), text(row(hoteles, 2), R.id.tvTitle),
                        text(row(hoteles, 3), R.id.tvTitle)));

        // The click only queues an intent. follow starts it and leaves the category screen, then
        // returns after 200 ms of looper time with nothing else started.
        row(hoteles, 1).performClick();
        Activity next = AppDriver.follow(hoteles, 200);
        assertTrue(next instanceof InfoDetailActivity);
        InfoDetailActivity ribera = (InfoDetailActivity) next;
        View header = header(ribera);
        assertEquals("Alojamiento > Hoteles", text(ribera, R.id.tvToolbarHeader));
        assertEquals("Hotel Ribera", text(ribera, R.id.tvToolbar));
        // One page in the image pager, for the hotel's single image.
        assertEquals(1, ((ViewPager) header.findViewById(R.id.viewPagerImages)).getAdapter().getCount());
        RatingBar stars = (RatingBar) header.findViewById(R.id.rbValoracion);
        // isShown also requires every parent to be visible, so a hidden bar with a rating of 3
        // would fail here.
        assertTrue(stars.isShown());
        assertEquals(3f, stars.getRating(), 0f);
        assertEquals("Av. Costanera 1200", text(header, R.id.tvDireccion));
        assertEquals("reservas@hotelribera.example", text(header, R.id.tvCorreo));
        assertEquals("+54 376 442-1000", text(header, R.id.tvTelefono));
        assertEquals("www.hotelribera.example", text(header, R.id.tvWeb));
        assertEquals("Frente a la costanera.", text(header, R.id.tvDescripcion));
        // Hotels do not get the agencies button; agenciesButtonOpensTheAgenciesList covers the
        // case where it appears.
        assertFalse(header.findViewById(R.id.btnTurismo).isShown());
    }

    /**
     * A place with several emails and phones (the museum, here without its audio guide) shows
     * them one per line, its two images and its HTML list as bullets.
     */
    @Test
    public void severalEntriesGoOnePerLineAndTheHtmlListShowsAsBullets() {
        InfoDetailActivity museo = open(museumWithoutAudio());
        View header = header(museo);
        assertEquals("Museos", text(museo, R.id.tvToolbarHeader));
        assertEquals(2, ((ViewPager) header.findViewById(R.id.viewPagerImages)).getAdapter().getCount());
        assertEquals("info@museohistorico.example\nvisitas@museohistorico.example", text(header, R.id.tvCorreo));
        assertEquals("+54 376 444-5000\n+54 376 444-5001", text(header, R.id.tvTelefono));
        CharSequence description = ((TextView) header.findViewById(R.id.tvDescripcion)).getText();
        // Each HTML list item becomes its own paragraph, followed by a blank line. The bullets
        // exist only as spans, two here, one per item.
        assertEquals("Salas:\n\nSala colonial\n\nSala de los inmigrantes\n\n", description.toString());
        assertEquals(2, ((Spanned) description).getSpans(0, description.length(), BulletSpan.class).length);

        // A download another screen started is not this one's.
        InfoDetailActivity.sendMessageDownloadSucess(AppDriver.app(), "audio_museo.wav");
        // Local broadcasts reach receivers through the main looper, so it must move on before the
        // check or a wrong dialog would go unseen.
        AppDriver.idle(100);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Job 6: with one entry, email and phone start their chooser at once; with several, a dialog
     * lists them and the picked one is sent; with none, their buttons (and location's and web's)
     * are not shown. Location opens the map of the place, web and share their choosers.
     */
    @Test
    public void contactActionsSendOneAtOnceOfferSeveralAndHideNone() {
        // Item 304 has exactly one email, phone and web entry, so each button starts its chooser
        // at once and no picker dialog comes first.
        InfoDetailActivity cafe = open(InfoItemBo.getWithAttributes(AppDriver.app(), "304"));
        View header = header(cafe);
        header.findViewById(R.id.ivEmail).performClick();
        assertChooser(Intent.ACTION_SENDTO, "mailto:hola@cafecentral.example");
        header.findViewById(R.id.ivPhone).performClick();
        assertChooser(Intent.ACTION_DIAL, "tel:+54 376 443-4000");
        header.findViewById(R.id.ivWeb).performClick();
        assertChooser(Intent.ACTION_VIEW, "http://www.cafecentral.example");
        header.findViewById(R.id.ivShare).performClick();
        // Share carries text and no URI, so assertChooser gets null data and the message is read
        // from EXTRA_TEXT.
        assertEquals("Vea Café Central en la guía de turismo: www.ciudad.example/appturismo",
                assertChooser(Intent.ACTION_SEND, null).getStringExtra(Intent.EXTRA_TEXT));
        // Location starts MapsActivity directly, not through a chooser, so its intent is read
        // straight off the queue.
        header.findViewById(R.id.ivUbicacion).performClick();
        Intent map = AppDriver.nextStarted();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map gets the whole item as a Serializable extra, and only its id is compared.
        assertEquals("304", ((InfoItem) map.getSerializableExtra("info_item")).getId());

        // The café screen is not left first. Only the new screen's header is clicked, so the café
        // plays no further part.
        header = header(open(museumWithoutAudio()));
        header.findViewById(R.id.ivEmail).performClick();
        // With two emails a dialog lists them in stored order. Picking index 1 sends only the
        // second address.
        pick(1, "info@museohistorico.example", "visitas@museohistorico.example");
        assertChooser(Intent.ACTION_SENDTO, "mailto:visitas@museohistorico.example");
        header.findViewById(R.id.ivPhone).performClick();
        pick(0, "+54 376 444-5000", "+54 376 444-5001");
        assertChooser(Intent.ACTION_DIAL, "tel:+54 376 444-5000");

        // Item 502 has no location, email, phone or web. Those four buttons are hidden, while
        // share stays shown.
        header = header(open(InfoItemBo.getWithAttributes(AppDriver.app(), "502")));
        for (int id : new int[]{R.id.ivUbicacion, R.id.ivEmail, R.id.ivPhone, R.id.ivWeb}) {
            assertFalse(header.findViewById(id).isShown());
        }
        assertTrue(header.findViewById(R.id.ivShare).isShown());
    }

    /**
     * Items in Atractivos show the agencies button, titled after item "189"; a tap opens its
     * list.
     */
    @Test
    public void agenciesButtonOpensTheAgenciesList() {
        // Item 402 sits under Atractivos, which is what brings up the agencies button.
        InfoDetailActivity costanera = open(InfoItemBo.getWithAttributes(AppDriver.app(), "402"));
        TextView button = (TextView) header(costanera).findViewById(R.id.btnTurismo);
        assertTrue(button.isShown());
        assertEquals("Agencias de turismo", button.getText().toString());

        button.performClick();
        Activity agencias = AppDriver.follow(costanera, 200);
        assertTrue(agencias instanceof InfoActivity);
        assertEquals("Agencias de turismo", text(agencias, R.id.tvToolbar));
        RecyclerView rv = (RecyclerView) agencias.findViewById(R.id.rvPrincipal);
        // Rows may not be bound right after follow returns, so the test steps until both agency
        // rows exist before reading them.
        assertTrue(AppDriver.waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null));
        assertEquals("Agencia Guaraní Viajes", text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tvTitle));
        assertEquals("Agencia Tierra Roja", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.tvTitle));
    }

    /**
     * Job 8: a tap on the header image opens it full screen, loaded from the file host; double
     * taps zoom it up to 10 times, and at 10 the next one fits it again.
     */
    @Test
    public void headerImageOpensFullScreenAndZoomsUpToTen() {
        // Opened by id rather than through Hoteles, so the header image comes straight from item
        // 101.
        InfoDetailActivity ribera = open(InfoItemBo.getWithAttributes(AppDriver.app(), "101"));
        ViewPager pager = (ViewPager) header(ribera).findViewById(R.id.viewPagerImages);
        // The pager creates its pages on layout after the adapter is set, so it waits for the
        // first child before clicking the image.
        assertTrue(AppDriver.waitFor(() -> pager.getChildCount() > 0));
        pager.getChildAt(0).findViewById(R.id.ivIcon).performClick();

        Activity screen = AppDriver.follow(ribera, 200);
        assertTrue(screen instanceof Detail_Image);
        TouchImageView image = (TouchImageView) screen.findViewById(R.id.ivImage);
        assertTrue(AppDriver.waitFor(() -> image.getDrawable() != null));
        assertFalse(screen.findViewById(R.id.progressBar).isShown());

        // fitted is the matrix scale at zoom 1 after TouchImageView.fit. Every later scale is
        // checked as a multiple of it, because keepInside only translates and never changes the
        // scale.
        float fitted = scale(image);
        for (int i = 0; i < 4; i++) {
            doubleTap(image); // 2, 4, 8, then 10 at most
        }
        // zoomTo clamps the fourth request: 8 × 2 = 16, cut down to the screen's maximum of 10.
        // The tolerance is one percent of fitted.
        assertEquals(10 * fitted, scale(image), fitted / 100);
        doubleTap(image);
        // At the maximum, onDoubleTap asks for minZoom, so this passes only when the screen's
        // minimum is 1, the fitted size.
        assertEquals(fitted, scale(image), fitted / 100);
    }

    private static InfoItem museumWithoutAudio() {
        InfoItem museo = InfoItemBo.getWithAttributes(AppDriver.app(), "501");
        // Clearing the audios removes the audio guide from this screen, and it needs getAudios to
        // return a mutable list.
        museo.getAudios().clear();
        return museo;
    }

    private static InfoDetailActivity open(InfoItem item) {
        // setup takes the detail through create, start, resume and a first layout, but its list
        // may still be empty.
        return AppDriver.start(InfoDetailActivity.newIntent(AppDriver.app(), item));
    }

    /** The header row, once the detail has filled (after PlayerService is bound). */
    private static View header(InfoDetailActivity detail) {
        RecyclerView rv = (RecyclerView) detail.findViewById(R.id.rvPrincipal);
        // If the header never binds, the assertion fails after 15 s of real time rather than
        // letting a later line fail on null.
        assertTrue(AppDriver.waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null));
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    private static View row(InfoDetailActivity detail, int position) {
        // Called only for its wait, so the adapter has bound before a row further down is looked
        // up.
        header(detail);
        return ((RecyclerView) detail.findViewById(R.id.rvPrincipal)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Checks the chooser the app started and returns the intent it wraps. */
    private static Intent assertChooser(String action, String data) {
        Intent chooser = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // createChooser wraps the original intent in ACTION_CHOOSER and keeps it under
        // EXTRA_INTENT.
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        assertEquals(data, inner.getDataString());
        return inner;
    }

    /** Checks the entries of the chooser dialog shown and picks one. */
    private static void pick(int position, String... entries) {
        // The picker is the latest dialog shown. Its list adapter holds the entries, and toString
        // gives the texts compared below.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(entries.length, list.getAdapter().getCount());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], list.getAdapter().getItem(i).toString());
        }
        // performItemClick needs a row view, which getView builds for the position. The position
        // doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static float scale(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // MSCALE_X alone is enough because fit and zoomTo always scale both axes by the same
        // factor.
        return values[Matrix.MSCALE_X];
    }

    /** Two taps 100 ms apart at the view's centre. */
    private static void doubleTap(View view) {
        // Event times start from uptimeMillis because the gesture detector compares them. The
        // second down comes 100 ms after the first up, which is inside the double-tap timeout.
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN);
        touch(view, t, t + 50, MotionEvent.ACTION_UP);
        touch(view, t + 150, t + 150, MotionEvent.ACTION_DOWN);
        touch(view, t + 150, t + 200, MotionEvent.ACTION_UP);
    }

    private static void touch(View view, long downTime, long time, int action) {
        // Both taps hit the same centre point, so the second stays within the double-tap slop and
        // zoom focuses on the middle.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
