/*
 * Runs MapsActivity against the turismo_es content with fine location already granted. It covers
 * the all-places map opened from home, with its markers, icons and category filter, then the info
 * window and the search button. It also covers the one-place map with its address and navigation
 * button, bad gps data, recreation, and the line drawn to a place picked in search. The GoogleMap
 * comes from the MapFragment in containerMap through map, and state is read back with getMarkers
 * and getPolylines. Intents are moved between activities by hand: those taken from
 * AppDriver.nextStarted are either started or passed back through receiveResult.
 */
package com.pritelio.turismo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pritelio.turismo.activity.BusquedaActivity;
import com.pritelio.turismo.activity.InfoDetailActivity;
import com.pritelio.turismo.activity.MainActivity;
import com.pritelio.turismo.activity.MapsActivity;
import com.pritelio.turismo.bo.InfoItemBo;
import com.pritelio.turismo.dto.InfoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The map (MapsActivity) of all places, from the home screen, and of one place, with navigation
 * and the line to a place picked in the search's connect mode.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.reset();
        // Every test reads places from this content, such as ids 501 and 304 and the title Café
        // Central.
        AppDriver.loadContent("turismo_es");
        // Location granted, so the map asks for nothing before the app's own intents.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void allPlacesMapShowsAMarkerPerPlaceWithIconAndTheFilterDropsACategory() {
        // NATIVE graphics mode gives marker icon bitmaps real pixels, which the colour check below
        // reads.
        MapsActivity maps = openMapFromHome();
        GoogleMap map = map(maps);
        // 20 places, all but Museo de Bellas Artes with coordinates.
        assertTrue(AppDriver.waitFor(() -> map.getMarkers().size() == 19));
        // Hotel Ribera is an Alojamiento place, so it is present before filtering and gone after.
        assertTrue(titles(map).contains("Hotel Ribera"));
        // Markers can appear before their icons are set, so the test polls until every marker has
        // one.
        assertTrue(AppDriver.waitFor(() -> {
            for (Marker marker : map.getMarkers()) {
                if (marker.getIcon() == null) {
                    return false;
                }
            }
            return true;
        }));
        // The square category image is drawn whole at the icon's full width, centred: its last
        // rows show its colour as its middle does (dithered, so within a few steps).
        Bitmap icon = map.getMarkers().get(titles(map).indexOf("Café Central")).getIcon().getBitmap();
        // top is where the square image starts inside a taller icon. For example, a 100x140 icon
        // gives top = 20, middle samples row 70 and lastRows samples row 118, two rows above the
        // image's bottom edge.
        int top = (icon.getHeight() - icon.getWidth()) / 2;
        int middle = icon.getPixel(icon.getWidth() / 2, top + icon.getWidth() / 2);
        int lastRows = icon.getPixel(icon.getWidth() / 2, top + icon.getWidth() - 2);
        // A tolerance of 3 per channel absorbs the dithering.
        assertEquals(Color.red(middle), Color.red(lastRows), 3);
        assertEquals(Color.green(middle), Color.green(lastRows), 3);

        shadowOf(maps).clickMenuItem(R.id.action_filter);
        AppDriver.idle(100);
        // The filter opens as a popup, so its category list is read from the latest popup window
        // rather than from the activity.
        RecyclerView categories = (RecyclerView) shadowOf(AppDriver.app()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rvItems);
        View alojamiento = categories.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Alojamiento", ((TextView) alojamiento.findViewById(R.id.tvName)).getText().toString());
        // The click goes to llItem inside the row. Dropping Alojamiento's 8 places takes the
        // markers from 19 to 11.
        alojamiento.findViewById(R.id.llItem).performClick();
        // Its 8 places go.
        assertTrue(AppDriver.waitFor(() -> map.getMarkers().size() == 11));
        assertFalse(titles(map).contains("Hotel Ribera"));
        assertTrue(titles(map).contains("Café Central"));
    }

    @Test
    public void markerInfoWindowOpensThePlaceAndBuscarOpensSearchByNearness() {
        // Started with no place, it is the all-places map.
        MapsActivity maps = AppDriver.start(MapsActivity.newIntent(AppDriver.app()));
        GoogleMap map = map(maps);
        AppDriver.waitFor(() -> map.getMarkers().size() == 19);

        // A tap on the marker's row in the map's view opens its info window.
        find(maps.findViewById(R.id.containerMap), "Café Central").performClick();
        TextView parentTitle = (TextView) maps.findViewById(R.id.tvParentTitleMarker);
        assertEquals("Gastronomía", parentTitle.getText().toString());
        assertEquals("Café Central", ((TextView) maps.findViewById(R.id.tvTitleMarker)).getText().toString());
        ((View) parentTitle.getParent()).performClick();
        Intent detail = AppDriver.nextStarted();
        assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("304", ((InfoItem) detail.getSerializableExtra("info_item")).getId());

        maps.findViewById(R.id.btnBuscar).performClick();
        Intent search = AppDriver.nextStarted();
        assertEquals(BusquedaActivity.class.getName(), search.getComponent().getClassName());
        // The default of 0 makes a missing currentSort extra fail the check against 2.
        assertEquals(2, search.getIntExtra("currentSort", 0));
    }

    @Test
    public void onePlaceMapShowsItsMarkerAndAddressAndLlevameNavigatesWhenAnAppTakesIt() {
        InfoItem museo = InfoItemBo.getWithAttributes(AppDriver.app(), "501");
        MapsActivity maps = AppDriver.start(MapsActivity.newIntent(AppDriver.app(), museo));
        AppDriver.idle(100);
        GoogleMap map = map(maps);
        // The one-place map has one marker at the place, and the camera centres on it at zoom 15.
        assertEquals(1, map.getMarkers().size());
        assertAt(map.getMarkers().get(0).getPosition(), -27.364, -55.894);
        CameraPosition camera = map.getCameraPosition();
        assertAt(camera.target, -27.364, -55.894);
        assertEquals(15, camera.zoom, 0);
        assertTrue(maps.findViewById(R.id.llDireccion).isShown());
        assertEquals("Belgrano 1200", ((TextView) maps.findViewById(R.id.tvDireccion)).getText().toString());

        View llevame = maps.findViewById(R.id.btnLlevame);
        // No installed app resolves the navigation intent yet, so the first click starts nothing.
        llevame.performClick();
        assertNull(AppDriver.nextStarted());

        ComponentName navigation = new ComponentName("com.google.android.apps.maps", "Navigation");
        shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(navigation);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForActivity(navigation, filter);
        llevame.performClick();
        Intent sent = AppDriver.nextStarted();
        assertEquals("com.google.android.apps.maps", sent.getPackage());
        // The data starts with the place's latitude after q=.
        assertTrue(sent.getDataString().startsWith("google.navigation:q=-27.364"));
    }

    /** Rules: a gps value without a comma gives no marker; a place no longer stored, no item. */
    @Test
    public void aGpsValueWithoutACommaGivesNoMarker() {
        InfoItem museo = InfoItemBo.getWithAttributes(AppDriver.app(), "501");
        // The first gps attribute now holds a latitude only, and without a comma no marker is
        // made.
        museo.getGps().get(0).setData("-27.364");
        MapsActivity maps = AppDriver.start(MapsActivity.newIntent(AppDriver.app(), museo));
        AppDriver.idle(100);
        assertEquals(0, map(maps).getMarkers().size());
        // An id with no stored item gives null instead of an item.
        assertNull(InfoItemBo.getWithAttributes(AppDriver.app(), "999"));
    }

    @Test
    public void aRecreatedMapHoldsOneMapWithItsMarker() {
        InfoItem museo = InfoItemBo.getWithAttributes(AppDriver.app(), "501");
        // setup runs the full lifecycle, and recreate destroys the activity and builds it again.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class,
                MapsActivity.newIntent(AppDriver.app(), museo)).setup();
        controller.recreate();
        AppDriver.idle(100);
        // A single child in containerMap shows that the recreated activity did not add a second
        // map over the restored one.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.containerMap)).getChildCount());
        assertEquals(1, map(controller.get()).getMarkers().size());
    }

    @Test
    public void placePickedInConnectModeIsJoinedByALine() {
        InfoItem museo = InfoItemBo.getWithAttributes(AppDriver.app(), "501");
        MapsActivity maps = AppDriver.start(MapsActivity.newIntent(AppDriver.app(), museo));
        AppDriver.idle(100);
        // btnConectar is hidden by the code, but its click is what asks the search for a result.
        maps.findViewById(R.id.btnConectar).performClick();
        // The btnConectar click starts search for a result, and the same intent is then started as
        // a real BusquedaActivity.
        Intent pick = AppDriver.nextStarted();
        BusquedaActivity search = AppDriver.start(pick);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("cafe", false);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rvPrincipal);
        // The query cafe leaves one row, and the click on its container sets the search's result.
        AppDriver.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.llContainerItem).performClick();

        // Hands the search's result code and data back to the map, as on return. The map then
        // holds the museum's marker and the café's marker, joined by one two-point polyline in
        // that order.
        shadowOf(maps).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        GoogleMap map = map(maps);
        assertEquals(2, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(2, line.size());
        assertAt(line.get(0), -27.364, -55.894);
        assertAt(line.get(1), -27.367, -55.896);
    }

    /** The home screen's map action, as the user taps it. */
    private static MapsActivity openMapFromHome() {
        // Home is started with an explicit intent, and the map intent its action produced is taken
        // before home is left.
        Activity home = AppDriver.start(new Intent(AppDriver.app(), MainActivity.class));
        shadowOf(home).clickMenuItem(R.id.action_map);
        Intent intent = AppDriver.nextStarted();
        AppDriver.leave(home);
        return AppDriver.start(intent);
    }

    private static GoogleMap map(Activity maps) {
        // The one-element array lets the anonymous callback store the map. The helper returns
        // map[0] straight after getMapAsync, so it relies on the callback having run by then and
        // returns null otherwise.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) maps.getFragmentManager().findFragmentById(R.id.containerMap)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        return map[0];
    }

    private static void assertAt(LatLng point, double latitude, double longitude) {
        // The tolerance of 1e-4 degrees allows for rounding in stored and parsed coordinates.
        assertEquals(latitude, point.latitude, 1e-4);
        assertEquals(longitude, point.longitude, 1e-4);
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** The TextView showing the text inside view. */
    private static View find(View view, String text) {
        // Depth-first search that checks the view before its children and returns the first
        // TextView whose whole text equals text, or null when there is none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
