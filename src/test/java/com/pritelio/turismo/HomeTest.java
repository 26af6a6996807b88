/*
 * Drives the home screen through Robolectric and checks the image pager's rotation, the tile and
 * drawer titles, where taps and toolbar actions lead, and the exit dialog on back. A second test
 * opens the screen with nothing stored. A third calls InfoItemBo's menu queries directly on items
 * saved out of order. Every test starts from AppDriver.reset. The private helpers reach rows
 * through each RecyclerView's view holders by adapter position, so they only see rows the list has
 * laid out. The class's Config fixes the screen size, so that layout is the same on every run.
 */
package com.pritelio.turismo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelio.turismo.activity.BusquedaActivity;
import com.pritelio.turismo.activity.InfoActivity;
import com.pritelio.turismo.activity.MainActivity;
import com.pritelio.turismo.activity.MapsActivity;
import com.pritelio.turismo.activity.SettingsActivity;
import com.pritelio.turismo.bo.InfoItemBo;
import com.pritelio.turismo.dto.InfoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen (job 3) and the menu queries it rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HomeTest {

    @Before
    public void setUp() {
        // homeOpensWithNoContentStored loads nothing and expects empty lists, so it relies on this
        // reset clearing what earlier tests stored.
        AppDriver.reset();
    }

    @Test
    public void homeShowsTheMenusAndOpensTheirScreens() throws Exception {
        // turismo_es is the content set whose Spanish titles the assertions below expect.
        AppDriver.loadContent("turismo_es");
        final MainActivity home = AppDriver.start(MainActivity.newIntent(AppDriver.app()));

        // Inicio's three images less the first rotate every 4 s.
        ViewPager pager = home.findViewById(R.id.viewPager);
        // The pager starts at index 0 with two pages. An idle of 4.1 s passes the first 4 s tick,
        // which moves it to page 1; an idle under 4 s would leave it on 0.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        AppDriver.idle(4100);
        assertEquals(1, pager.getCurrentItem());
        // The toolbar logo may not be set when the screen first draws, so it is polled rather than
        // asserted at once.
        assertTrue(AppDriver.waitFor(() ->
                ((ImageView) home.findViewById(R.id.ivLogoToolbar)).getDrawable() != null));

        // The tiles list six categories. The drawer has the same six with Inicio before them and
        // Eventos, Transporte and Ajustes after, each read in adapter order by titles.
        assertEquals(Arrays.asList("Alojamiento", "Gastronomía", "Atractivos cercanos y de la región",
                "Museos", "Servicios", "Compras"), titles(home, R.id.rvInicio, R.id.tvInicioItem));
        assertEquals(Arrays.asList("Inicio", "Alojamiento", "Gastronomía", "Atractivos cercanos y de la región",
                "Museos", "Servicios", "Compras", "Eventos", "Transporte", "Ajustes"),
                titles(home, R.id.nav_recycler, R.id.tvNavigationView));

        // The first tile and drawer row 4 (Museos) each open InfoActivity, and assertOpensInfo
        // checks the item id carried in info_item.
        row(home, R.id.rvInicio, 0).performClick();
        assertOpensInfo("20");
        row(home, R.id.nav_recycler, 4).performClick();
        assertOpensInfo("50");
        // Inicio, at drawer row 0, starts no screen, so nextStarted must return null.
        row(home, R.id.nav_recycler, 0).performClick();
        assertNull(AppDriver.nextStarted());
        // Row 9, the last, is Ajustes. Using -1 as the default makes a missing no_menu extra fail
        // the check against 1.
        row(home, R.id.nav_recycler, 9).performClick();
        Intent ajustes = AppDriver.nextStarted();
        assertEquals(SettingsActivity.class.getName(), ajustes.getComponent().getClassName());
        assertEquals(1, ajustes.getIntExtra("no_menu", -1));

        // The shadow's clickMenuItem runs the activity's menu handling without a real menu view.
        shadowOf(home).clickMenuItem(R.id.action_map);
        assertEquals(MapsActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.action_search);
        assertEquals(BusquedaActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        // Share wraps an ACTION_SEND intent in a chooser, so the test unwraps EXTRA_INTENT before
        // checking that its text contains the app link.
        shadowOf(home).clickMenuItem(R.id.action_share);
        Intent chooser = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("www.city-guide.example/app"));

        // Back asks first; confirming stops the player service and leaves.
        home.onBackPressed();
        // The exit question is the latest dialog shown, and its text sits in the framework's
        // android.R.id.message view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Desea salir de la aplicación?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button confirms. The 100 ms idle lets posted work run before checking that
        // the player service stopped itself and that the activity is finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertTrue(shadowOf(AppDriver.player()).isStoppedBySelf());
        assertTrue(home.isFinishing());
    }

    /** Nothing stored: no tiles, no drawer rows, and no rotation to run into a missing pager. */
    @Test
    public void homeOpensWithNoContentStored() {
        // No loadContent call here, so the store is empty. Idling 4.5 s runs past one 4 s rotation
        // tick, so a crash in the timer would surface in this test.
        MainActivity home = AppDriver.start(MainActivity.newIntent(AppDriver.app()));
        AppDriver.idle(4500);

        // Both adapters exist even with no content, and each reports zero items.
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rvInicio)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.nav_recycler)).getAdapter().getItemCount());
    }

    /** Stored out of order, the menus come back sorted; the tiles are orders 10-20, at most six. */
    @Test
    public void menuQueriesSortAndPickByOrder() {
        // All saves happen between begin and end, and the queries run only after end.
        InfoItemBo.begin(AppDriver.app());
        // Item 1 has no parent and the language key as its title; every menu item below names it
        // as parent.
        InfoItemBo.saveLocal(AppDriver.app(), item("1", null, "turismo_es", 0));
        // Orders are saved shuffled, so a query that returned storage order would fail the checks.
        for (int order : new int[]{9999, 20, 1, 15, 21, 10, 9, 14, 11, 13, 12}) {
            InfoItemBo.saveLocal(AppDriver.app(), item("m" + order, "1", "Menu " + order, order));
        }
        InfoItemBo.end();

        // Tiles keep orders 10 to 20 in ascending order, capped at the limit of 6: orders 10 to 15
        // are kept, 20 is cut by the cap, and 1, 9, 21 and 9999 fall outside the range.
        assertEquals(Arrays.asList(10, 11, 12, 13, 14, 15),
                orders(InfoItemBo.getMenuPrincipalesByMainLanguage(AppDriver.app(), 6)));
        // The drawer returns every child of the root in ascending order, including 1 and 9999.
        assertEquals(Arrays.asList(1, 9, 10, 11, 12, 13, 14, 15, 20, 21, 9999),
                orders(InfoItemBo.getMenuDrawerByMainLanguage(AppDriver.app())));
        // Inicio is the child with order 1, whose id is m1.
        assertEquals("m1", InfoItemBo.getMenuInicioByMainLanguage(AppDriver.app()).getId());
    }

    /**
     * Each call reads, and so uses up, the next started intent.
     */
    private static void assertOpensInfo(String id) {
        Intent intent = AppDriver.nextStarted();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, ((InfoItem) intent.getSerializableExtra("info_item")).getId());
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, and
     * assertNotNull turns that into a clear failure instead of a NullPointerException.
     */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    /**
     * Walks every adapter position, so a row outside the laid-out area fails inside row.
     */
    private static List<String> titles(Activity activity, int listId, int textId) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(activity, listId, i).findViewById(textId)).getText().toString());
        }
        return titles;
    }

    /**
     * Sets only id, parent, title and order; every other field keeps its default.
     */
    private static InfoItem item(String id, String parentId, String title, int order) {
        InfoItem item = new InfoItem();
        item.setId(id);
        item.setParentId(parentId);
        item.setTitle(title);
        item.setOrder(order);
        return item;
    }

    private static List<Integer> orders(List<InfoItem> items) {
        List<Integer> orders = new ArrayList<>();
        for (InfoItem item : items) {
            orders.add(item.getOrder());
        }
        return orders;
    }
}
