/*
 * Builds the home screen: a toolbar and logo sized from the display, a side drawer list of menu
 * items, a non-swipeable pager of start images that turns by itself, and a three-column grid of
 * main items. Taps in either list hand the chosen InfoItem to openInfo, or to openAjustes from the
 * drawer. onResume starts a self-rescheduling slideshow on the shared static Handler and onPause
 * clears that Handler, so the timer runs only while the screen is in the foreground. The current
 * pager index lives in the position field, shared by onCreate and loadNextImage.
 */
package com.pritelio.turismo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.pritelio.turismo.R;
import com.pritelio.turismo.adapter.InicioItemsAdapter;
import com.pritelio.turismo.adapter.MenuItemsAdapter;
import com.pritelio.turismo.bo.InfoItemBo;
import com.pritelio.turismo.dto.InfoAttribute;
import com.pritelio.turismo.dto.InfoItem;
import com.pritelio.turismo.fragments.ImageFragment;
import com.pritelio.turismo.util.ImageUtils;
import com.pritelio.turismo.util.IntentUtils;
import com.pritelio.turismo.util.NonScrolleableViewPager;
import com.pritelio.turismo.util.UtilsApp;

import java.util.ArrayList;

/**
 * Lanza nuestra app y contiene nuestro menu
 */
public class MainActivity extends AppBaseActivity implements NavigationView.OnNavigationItemSelectedListener {



    private Context context;
    /**
     * Display size from UtilsApp; x is used as the width and y as the height in every sizing step
     * below.
     */
    private Point pointDimens;
    private ImageView ivShared, ivTop;
    private NonScrolleableViewPager viewPager;
    private OurViewPagerAdapter adapter;
    /**
     * Index of the pager page on screen; it starts at 0 and wraps back to 0 after the last image.
     */
    private int position = 0;
    private static final boolean USE_ACTIONBAR_TOGGLE = false;
    /**
     * Delay in milliseconds between slideshow steps, so each image stays about four seconds.
     */
    private static int TIME = 4000;
    /**
     * Static, so it is shared by every instance; onPause removes all of its pending callbacks at
     * once.
     */
    private static Handler mHandler = new Handler();
    /**
     * Images shown in the pager, filled once in onCreate; while it is empty the slideshow is never
     * scheduled.
     */
    private ArrayList<InfoAttribute> listImages = new ArrayList<>();

    private ArrayList<InfoItem> inicioItems, menuItems;
    private InfoItem inicio;


    private InicioItemsAdapter inicioItemsAdapter;
    private MenuItemsAdapter menuItemsAdapter;

    private RecyclerView rvMenu, rvInicio;

    /**
     * NEW_TASK together with CLEAR_TASK discards the existing task, so this activity becomes its
     * root.
     */
    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = MainActivity.this;

        setContentView(R.layout.activity_main);

        pointDimens = UtilsApp.getDimensDisplay(context);
        // Multiplying before dividing keeps integer precision: on a 1080x1920 display the toolbar
        // is 384 px high, the logo view 160 px high and the logo image 540 px wide.
        int heightToobar = (pointDimens.y * 2) / 10;
        int heightImage = (pointDimens.y * 1) / 12;
        int widthImage = pointDimens.x / 2;


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setMyToolbarMain("");

        // The toolbar height is overridden after setup, and requestLayout is needed for the new
        // height to take effect.
        toolbar.getLayoutParams().height = heightToobar;
        toolbar.requestLayout();

        ImageUtils.setBackgroundToolbar(context, R.drawable.top_back_home, toolbar, pointDimens.x, heightToobar);

        ivTop = (ImageView) findViewById(R.id.ivLogoToolbar);

        ivTop.getLayoutParams().height = heightImage;
        ivTop.requestLayout();

        ImageUtils.setImage(context, R.drawable.logo, ivTop, widthImage, heightToobar);

        menuItems = InfoItemBo.getMenuDrawerByMainLanguage(context);

        //Recycler de menu

        rvMenu = (RecyclerView) findViewById(R.id.nav_recycler);

        menuItemsAdapter = new MenuItemsAdapter(context, menuItems, new MenuItemsAdapter.AdapterListener() {
            @Override
            public void onClicked(int position) {
                //Cerrar menu lateral
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);

                // An inicio item only closes the drawer, an ajustes item goes to openAjustes, and
                // any other item opens its info screen.
                if (!menuItems.get(position).isInicio() && !menuItems.get(position).isAjustes())
                    openInfo(menuItems.get(position), rvMenu);
                else if (menuItems.get(position).isAjustes())
                    openAjustes(rvMenu);
            }

            @Override
            public void onLongClicked(int position) {
                //No se utiliza en esta lista
            }
        });

        rvMenu.setItemAnimator(new DefaultItemAnimator());
        rvMenu.setLayoutManager(new LinearLayoutManager(context));
        rvMenu.setAdapter(menuItemsAdapter);


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //Pager con imagenes del inicio

        inicio = InfoItemBo.getMenuInicioByMainLanguage(context);

        // Without an inicio item or its images the pager is never set up and viewPager stays null;
        // listImages then stays empty, so loadImages never reaches loadNextImage.
        if (inicio != null && inicio.getImages() != null) {
            listImages.addAll(inicio.getImages());

            // The first image is dropped only when others remain, so four images give three pages
            // while a single image is kept and the pager is never empty.
            if (listImages.size() > 1)
                listImages.remove(0);

            adapter = new OurViewPagerAdapter(context, listImages);

            viewPager = (NonScrolleableViewPager) findViewById(R.id.viewPager);
            // Keeps up to three pages on each side of the current one alive, so the automatic step
            // does not rebuild fragments.
            viewPager.setOffscreenPageLimit(3);
            // User swipes are disabled; only the timer in loadNextImage moves the pager.
            viewPager.setPagingEnabled(false);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
        }

        // The grid below lays these items out three per row.
        inicioItems = InfoItemBo.getMenuPrincipalesByMainLanguage(context, 6);

        //Recycler de inicio

        inicioItemsAdapter = new InicioItemsAdapter(context, inicioItems, new InicioItemsAdapter.AdapterListener() {
            @Override
            public void onClicked(int position) {
                openInfo(inicioItems.get(position), rvInicio);
            }

            @Override
            public void onLongClicked(int position) {
                //No se utiliza en esta lista
            }
        });

        // rvInicio is assigned after the listener is built; the listener reads it only on a click,
        // when it is already set.
        rvInicio = (RecyclerView) findViewById(R.id.rvInicio);

        rvInicio.setItemAnimator(new DefaultItemAnimator());
        rvInicio.setLayoutManager(new GridLayoutManager(context, 3));
        rvInicio.setAdapter(inicioItemsAdapter);

        ImageView ivInicioBack = (ImageView) findViewById(R.id.ivInicioBack);
        // The bottom background is drawn at full display width and a third of the display height.
        ImageUtils.setImage(context, R.drawable.bottom_back_home, ivInicioBack, pointDimens.x, pointDimens.y / 3);

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Back first closes an open drawer; only when the drawer is shut does it leave through
        // exitApp.
        if(drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            //salir de la aplicacion
            exitApp();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadImages();

        runCheckNewData();

    }

    private void loadImages() {
        // Each run advances one page and then calls loadImages again, so the chain keeps going
        // until onPause clears the Handler, and every onResume starts exactly one new chain.
        if(listImages != null && listImages.size() > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNextImage();

                    loadImages();
                }
            }, TIME);
        }
    }

    private void loadNextImage() {
        position = position + 1;

        // With three images, position 2 becomes 3, equals the size and wraps to 0.
        if (position == listImages.size())
            position = 0;

        // Passing true animates the move instead of jumping to the page.
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onPause(){
        super.onPause();
        // A null token removes every callback and message on the Handler, which stops the
        // slideshow chain.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button opens the drawer, since the action bar toggle is not used.
        if (id == android.R.id.home) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            drawer.openDrawer(GravityCompat.START);

            return true;
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_map) {

            startActivity(MapsActivity.newIntent(context));

            return true;
        }

        if (id == R.id.action_search) {

            startActivity(BusquedaActivity.newIntent(context));

            return true;
        }

        if (id == R.id.action_share) {

            IntentUtils.generateLinkinProduct(context);

            // The message comes from a string resource that takes two format arguments, an empty
            // one and the app link.
            String message = context.getResources().getString(R.string.compartirapp, "", "www.city-guide.example/app");

            IntentUtils.share(context, message, item.getActionView(), R.string.compartir_a, R.string.la_operacion_no_puede_realizarse);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer entries are served by rvMenu's adapter; this listener only closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        //Cerrar menu lateral
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    public void onNoConnection() {

    }

    @Override
    public void onConnectedOrConnecting() {

    }

    /**
     * Supplies one ImageFragment per entry in listImages, giving each fragment the whole list and
     * its own index.
     */
    public class OurViewPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<InfoAttribute> items;
        private Context context;

        public OurViewPagerAdapter(Context context, ArrayList<InfoAttribute> items) {
            // As an inner class it can use the enclosing activity's support fragment manager.
            super(getSupportFragmentManager());
            this.context = context;
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = ImageFragment.newInstance(items, position);
            return fragment;

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages carry no title.
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every fragment whenever the adapter reports a
            // data change.
            return POSITION_NONE;
        }

    }

}
