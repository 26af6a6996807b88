/*
 * Tests InfoActivity's category list with the turismo_es content loaded before each test. It
 * checks row titles and their order, ratings shown as stars or as category text, separator rows,
 * where a tap leads, and the scope of the search action. Lists open through open, which builds the
 * activity from InfoItemBo.getWithAttributes and waits until every adapter item has a laid-out
 * child. Rows are then reached by adapter position through row. Taps that start a screen are
 * followed with AppDriver.follow, so the next screen is checked as a live activity.
 */
package com.pritelio.turismo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pritelio.turismo.activity.BusquedaActivity;
import com.pritelio.turismo.activity.InfoActivity;
import com.pritelio.turismo.activity.InfoDetailActivity;
import com.pritelio.turismo.bo.InfoItemBo;
import com.pritelio.turismo.dto.InfoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The category list (InfoActivity): its rows, their order, where a tap leads and its search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class InfoListTest {

    @Before
    public void setUp() throws Exception {
        // The second test rewrites items 102 and 111, so each test resets and reloads to start
        // from the same stored content.
        AppDriver.reset();
        AppDriver.loadContent("turismo_es");
    }

    /**
     * Job 4: Alojamiento lists its children by order; Hoteles has children, so a tap opens its
     * list, where hotels go by stars then name and a tap opens the hotel's detail. Search is
     * scoped to the category from both lists.
     */
    @Test
    public void listShowsChildrenOpensSubListAndDetailAndScopedSearch() {
        // Id 20 is Alojamiento, whose children come back in their stored order.
        Activity alojamiento = open("20");
        assertEquals(Arrays.asList("Hoteles", "Residenciales", "Apart hotel", "Hostel", "Cat. DAT"),
                titles(alojamiento));
        // Searching from this list passes the category id as the currentCategory extra.
        assertSearchScopedTo("20", alojamiento);

        row(alojamiento, 0).performClick();
        // Hoteles has children, so the tap leads to another InfoActivity rather than a detail
        // screen.
        Activity hoteles = AppDriver.follow(alojamiento, 200);
        assertTrue(hoteles instanceof InfoActivity);
        assertEquals("Hoteles", text(hoteles, R.id.tvToolbar));
        // The new list binds its rows after it starts, so the test waits before reading them.
        waitForRows(hoteles);
        assertEquals(Arrays.asList("Gran Hotel Las Orquídeas", "Hotel Avenida", "Hotel Ribera"),
                titles(hoteles));
        // Stars come from rbValoracion. The 5-star hotel sorts first; the two 3-star hotels then
        // go by name, Avenida before Ribera.
        assertEquals(Arrays.asList(5f, 3f, 3f), Arrays.asList(stars(hoteles, 0), stars(hoteles, 1), stars(hoteles, 2)));
        // The sublist's search still carries 20, the parent category, and not the Hoteles id.
        assertSearchScopedTo("20", hoteles);

        // Row 1 is Hotel Avenida. It has no children, so the tap opens InfoDetailActivity.
        row(hoteles, 1).performClick();
        Activity detail = AppDriver.follow(hoteles, 200);
        assertTrue(detail instanceof InfoDetailActivity);
        assertEquals("Hotel Avenida", text(detail, R.id.tvToolbar));
    }

    /**
     * Hotels go by stars, then name; residenciales by their category value, shown as text
     * without stars in the list and in the detail. Stored values are changed so that neither the
     * names nor the order give the same result: Gran Hotel gets 2 stars, Residencial Sol comes
     * last by order with the first value.
     */
    @Test
    public void accommodationSortsByStarsOrCategoryValueShownAsTextForResidenciales() {
        // With 2 stars, Gran Hotel sorts after the two 3-star hotels, which stay ordered by name.
        InfoItem gran = InfoItemBo.get(AppDriver.app(), "102");
        gran.setValue("2");
        // saveUpdateLocal writes the change back, so the lists opened afterwards read it.
        InfoItemBo.saveUpdateLocal(AppDriver.app(), gran);
        // Sol gets order 3, the last place by order, but the first value. Its leading the list
        // shows that residenciales sort by value.
        InfoItem sol = InfoItemBo.get(AppDriver.app(), "111");
        sol.setOrder(3);
        sol.setValue("Basica");
        InfoItemBo.saveUpdateLocal(AppDriver.app(), sol);

        // Id 21 is the Hoteles list opened directly.
        assertEquals(Arrays.asList("Hotel Avenida", "Hotel Ribera", "Gran Hotel Las Orquídeas"), titles(open("21")));

        Activity residenciales = open("22");
        assertEquals(Arrays.asList("Residencial Sol", "Residencial Las Palmeras"), titles(residenciales));
        // For a residencial, the value is shown as text after the Categoría: label and the star
        // bar is hidden.
        assertEquals("Categoría: Basica", text(row(residenciales, 0), R.id.tvTextValoracion));
        assertFalse(row(residenciales, 0).findViewById(R.id.rbValoracion).isShown());

        row(residenciales, 0).performClick();
        Activity detail = AppDriver.follow(residenciales, 200);
        // In the detail screen the rating sits in the header, adapter position 0 of rvPrincipal,
        // which is awaited before it is read.
        RecyclerView rv = (RecyclerView) detail.findViewById(R.id.rvPrincipal);
        assertTrue(AppDriver.waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null));
        View header = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Categoría: Basica", text(header, R.id.tvTextValoracion));
        assertFalse(header.findViewById(R.id.rbValoracion).isShown());
    }

    /**
     * Separator rows (adapter_info_item_separator) title the groups of Atractivos and open
     * nothing when tapped; the places between them open their detail.
     */
    @Test
    public void separatorRowsTitleGroupsAndOpenNothing() {
        // Rows 0 and 2 are separators; rows 1 and 3 are places.
        Activity atractivos = open("40");
        assertEquals(Arrays.asList("En la ciudad", "Costanera", "En la región", "Salto Escondido"),
                titles(atractivos));
        // Separator rows lack llContainerItem, the container that place rows hold.
        assertNull(row(atractivos, 0).findViewById(R.id.llContainerItem));
        assertNull(row(atractivos, 2).findViewById(R.id.llContainerItem));

        row(atractivos, 0).performClick();
        // The 100 ms idle gives any start posted by the click time to happen before the test
        // checks that none did.
        AppDriver.idle(100);
        assertNull(AppDriver.nextStarted());

        row(atractivos, 1).performClick();
        assertEquals(InfoDetailActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    private static Activity open(String id) {
        Activity list = AppDriver.start(InfoActivity.newIntent(AppDriver.app(), InfoItemBo.getWithAttributes(AppDriver.app(), id)));
        waitForRows(list);
        return list;
    }

    /**
     * This is met only once each item has its own child view. A list whose rows do not all fit on
     * screen would never meet it, and the wait would fail.
     */
    private static void waitForRows(Activity list) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rvPrincipal);
        assertTrue(AppDriver.waitFor(() -> rv.getAdapter() != null
                && rv.getChildCount() == rv.getAdapter().getItemCount()));
    }

    /**
     * Calls onOptionsItemSelected directly with a fake menu item instead of going through a real
     * toolbar.
     */
    private static void assertSearchScopedTo(String categoryId, Activity list) {
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        Intent search = AppDriver.nextStarted();
        assertEquals(BusquedaActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(categoryId, search.getStringExtra("currentCategory"));
    }

    /**
     * Does not check for null: a position that is not bound throws here.
     */
    private static View row(Activity list, int position) {
        return ((RecyclerView) list.findViewById(R.id.rvPrincipal)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(Activity list) {
        List<String> titles = new ArrayList<>();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rvPrincipal);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            titles.add(text(row(list, i), R.id.tvTitle));
        }
        return titles;
    }

    /**
     * The bar must be shown before its rating is read, so a row that shows category text fails
     * here.
     */
    private static float stars(Activity list, int position) {
        RatingBar bar = (RatingBar) row(list, position).findViewById(R.id.rbValoracion);
        assertTrue(bar.isShown());
        return bar.getRating();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
