/*
 * Exercises BusquedaActivity after setUp loads the "turismo_es" content. Text goes into the
 * SearchView, and assertRows polls the titles of the laid-out rows until they match, then asserts,
 * which gives the asynchronous filtering time to finish. Location tests use the shadow
 * LocationManager to grant the permission, enable providers, and set or simulate fixes.
 * AppDriver.nextStarted drains the intents that were started, so tests can check a detail launch
 * or permission requests. The category filter is a PopupWindow whose content view is a
 * RecyclerView of checkbox rows.
 */
package com.pritelio.turismo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritelio.turismo.activity.BusquedaActivity;
import com.pritelio.turismo.activity.InfoDetailActivity;
import com.pritelio.turismo.dto.InfoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search (BusquedaActivity): text filter, sort orders, category filter popup, opening a result
 * and the connect mode that hands the picked place back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        AppDriver.loadContent("turismo_es");
    }

    @Test
    public void typingFindsPlaceIgnoringCaseAndAccentsAndTapOpensItsDetail() {
        BusquedaActivity search = AppDriver.start(BusquedaActivity.newIntent(AppDriver.app()));
        AppDriver.idle(200);
        // Before anything is typed the list is hidden, so rows() reports nothing.
        assertFalse(search.findViewById(R.id.rvPrincipal).isShown());

        // Lowercase "cafe" without the accent still finds "Café Central".
        type(search, "cafe");
        assertRows(search, "Café Central");

        click(search, "Café Central");
        Intent detail = AppDriver.nextStarted();
        assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped place travels in the "info_item" extra; Café Central has id 304.
        assertEquals("304", ((InfoItem) detail.getSerializableExtra("info_item")).getId());
    }

    @Test
    public void sortsAzZaAndByNearnessFromTheLastKnownLocation() {
        // The permission and the enabled GPS provider are needed for the last known fix to be
        // readable.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The position that the nearness order below measures from.
        here.setLatitude(-27.39);
        here.setLongitude(-55.92);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        BusquedaActivity search = AppDriver.start(BusquedaActivity.newIntent(AppDriver.app()));
        type(search, "hotel");
        // The default order is A to Z by title.
        assertRows(search, "Apart Costanera", "Gran Hotel Las Orquídeas", "Hotel Avenida", "Hotel Ribera");

        Spinner sort = (Spinner) search.findViewById(R.id.spOrden);
        // Spinner position 1 reverses the previous order (Z to A).
        sort.setSelection(1);
        assertRows(search, "Hotel Ribera", "Hotel Avenida", "Gran Hotel Las Orquídeas", "Apart Costanera");

        // Position 2 orders by distance from the fix above, and a row shows its approximate
        // distance.
        sort.setSelection(2);
        assertRows(search, "Hotel Avenida", "Gran Hotel Las Orquídeas", "Hotel Ribera", "Apart Costanera");
        assertTrue(AppDriver.texts(search).contains("Aprox. 1.5 km"));
    }

    /** A fix that arrives once the screen is open outranks an older last known one. */
    @Test
    public void aNewFixOutranksAnOlderLastKnownOne() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location earlier = new Location(LocationManager.GPS_PROVIDER);
        earlier.setLatitude(-34.6);
        earlier.setLongitude(-58.4);
        // Ten minutes old and at a different position, so it must lose to the fresher fix
        // simulated below.
        earlier.setTime(System.currentTimeMillis() - 10 * 60 * 1000);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, earlier);

        BusquedaActivity search = AppDriver.start(BusquedaActivity.newIntentMasCercano(AppDriver.app()));
        type(search, "hotel avenida");
        assertRows(search, "Hotel Avenida");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-27.39);
        here.setLongitude(-55.92);
        here.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to registered listeners; "Aprox. 1.5 km" appears only
        // if the screen switched to this newer fix.
        shadowOf(locationManager).simulateLocation(here);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(search).contains("Aprox. 1.5 km")));
    }

    /** Location asked for and the request dismissed: leaving the screen does not ask again. */
    @Test
    public void locationIsNotAskedForAgainOnLeaving() {
        BusquedaActivity search = AppDriver.start(BusquedaActivity.newIntent(AppDriver.app()));
        AppDriver.idle(200);
        // Opening the screen asks for the location permission exactly once.
        List<Intent> asked = permissionRequests();
        assertEquals(1, asked.size());
        // Answering with RESULT_CANCELED stands for the user dismissing the request.
        shadowOf(search).receiveResult(asked.get(0), Activity.RESULT_CANCELED, null);
        AppDriver.leave(search);
        // permissionRequests drained the queue above, so this counts only intents started while
        // leaving.
        assertEquals(0, permissionRequests().size());
    }

    @Test
    public void untickingACategoryInThePopupDropsItsPlaces() {
        BusquedaActivity search = AppDriver.start(BusquedaActivity.newIntent(AppDriver.app()));
        type(search, "costanera");
        // "costanera" matches three places; the first and last are lodging.
        assertRows(search, "Apart Costanera", "Costanera", "Hotel Ribera");

        search.findViewById(R.id.llFiltrar).performClick();
        RecyclerView categories = popupList();
        // Row 0 of the popup is the lodging category.
        View alojamiento = categories.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Alojamiento", ((TextView) alojamiento.findViewById(R.id.tvName)).getText().toString());
        alojamiento.findViewById(R.id.llItem).performClick();
        AppDriver.idle(100);
        assertFalse(((CheckBox) categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbItem)).isChecked());
        // Dropping lodging leaves only the one non-lodging match.
        assertRows(search, "Costanera");

        // Two taps in a row, the second while the first one's reload still runs: both count.
        View atractivos = categories.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Atractivos cercanos y de la región", ((TextView) atractivos.findViewById(R.id.tvName)).getText().toString());
        // Re-ticks lodging, then unticks row 2 with no idle in between; the result needs both
        // taps: the lodging places return and Costanera is gone.
        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llItem).performClick();
        atractivos.findViewById(R.id.llItem).performClick();
        assertRows(search, "Apart Costanera", "Hotel Ribera");
    }

    /** Rules: subtitle and description text match too; no category selected gives no result. */
    @Test
    public void filterMatchesSubtitleAndDescriptionAndNoCategoryGivesNothing() {
        // Scoped to Alojamiento, as a category list's search opens it.
        BusquedaActivity search = AppDriver.start(BusquedaActivity.newIntent(AppDriver.app(), "20"));
        // "estrellas" is in no title, so these rows match through their subtitle or description
        // text.
        type(search, "estrellas");
        assertRows(search, "Gran Hotel Las Orquídeas", "Hotel Avenida", "Hotel Ribera");
        type(search, "spa");
        assertRows(search, "Gran Hotel Las Orquídeas");

        search.findViewById(R.id.llFiltrar).performClick();
        // Unticking row 0 leaves no category selected, so assertRows with no titles expects an
        // empty list.
        popupList().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llItem).performClick();
        assertRows(search);
    }

    @Test
    public void connectModeReturnsThePickedPlaceAndCloses() {
        BusquedaActivity search = AppDriver.start(BusquedaActivity.newIntentConectar(AppDriver.app()));
        type(search, "museo");
        // The wait's result is not asserted; if the row never shows, click below fails on the null
        // child.
        AppDriver.waitFor(() -> rows(search).contains("Museo Histórico"));

        click(search, "Museo Histórico");
        // Picking a result finishes the screen instead of opening the detail.
        assertTrue(search.isFinishing());
        // Without the location permission the screen asks for it; nothing else is started.
        for (Intent started; (started = AppDriver.nextStarted()) != null; ) {
            // Only intents with no component, such as the permission request, may be started; any
            // explicit activity launch fails here.
            assertNull(started.getComponent());
        }
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The picked place comes back under "request_code_info_item" in the result intent.
        InfoItem picked = (InfoItem) shadowOf(search).getResultIntent().getSerializableExtra("request_code_info_item");
        assertEquals("501", picked.getId());
    }

    private static List<Intent> permissionRequests() {
        List<Intent> requests = new ArrayList<>();
        for (Intent started; (started = AppDriver.nextStarted()) != null; ) {
            // The action carried by the intent that a runtime permission request starts.
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                requests.add(started);
            }
        }
        return requests;
    }

    private static void type(Activity search, String text) {
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(text, false);
    }

    /** Titles of the rows shown, top to bottom. */
    private static List<String> rows(Activity search) {
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rvPrincipal);
        List<String> titles = new ArrayList<>();
        // The isShown check in the loop condition yields an empty list while the list is hidden;
        // only laid-out children are read, not every adapter item.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    private static void assertRows(Activity search, String... titles) {
        // The wait's own result is ignored, so that the assertEquals below reports the actual rows
        // on a mismatch.
        AppDriver.waitFor(() -> rows(search).equals(Arrays.asList(titles)));
        assertEquals(Arrays.asList(titles), rows(search));
    }

    private static void click(Activity search, String title) {
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rvPrincipal);
        // indexOf gives -1 for a missing title, and getChildAt(-1) gives null, so the click then
        // fails with an exception.
        list.getChildAt(rows(search).indexOf(title)).findViewById(R.id.llContainerItem).performClick();
    }

    private static RecyclerView popupList() {
        // Takes the most recently shown popup, which is the filter opened just before.
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The idle lets the popup's RecyclerView lay out its rows, so that view holders exist for
        // callers.
        AppDriver.idle(100);
        return (RecyclerView) popup.getContentView();
    }
}
