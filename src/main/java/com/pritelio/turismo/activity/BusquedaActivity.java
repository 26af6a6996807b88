/*
 * Shows a searchable, sortable list of items with a category filter popup. In normal mode a tapped
 * item opens its detail screen; in connect mode the tapped item is returned to the caller instead.
 * onCreate reads the sort, mode and category extras, wires the search box, sort spinner and filter
 * bar, builds the category selection, then starts a rebuild through setResultItems. Each
 * SetResultAsync run registers location updates on the UI thread, loads items if needed and
 * updates their distances in the background, then hands them to the adapter sorted and filtered by
 * the current query. Location fixes, provider changes, permission grants and sort or filter
 * changes all funnel into setResultItems.
 */
package com.pritelio.turismo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.pritelio.turismo.R;
import com.pritelio.turismo.adapter.FilterAdapter;
import com.pritelio.turismo.adapter.ItemsAdapter;
import com.pritelio.turismo.bo.InfoItemBo;
import com.pritelio.turismo.dto.InfoItem;
import com.pritelio.turismo.util.MyGoogleMapsUtils;
import com.pritelio.turismo.util.PopupUtils;

import java.util.ArrayList;

public class BusquedaActivity extends AppBaseAccessLocationActivity {
    private static final String TAG = "BusquedaActivity";
    /**
     * 120000 ms, used both as the age window for isBetterLocation and as the minimum time between
     * location updates.
     */
    private static final long TWO_MINUTES = 1000 * 60 * 2;
    private static final String MODE_ACTIVITY = "modeBusqueda";
    /**
     * Minimum movement in metres between location updates, passed to requestLocationUpdates.
     */
    private static final float MIN_DISTANCE = 500;

    private Context context;
    private Location mCurrentLocation;
    private LocationManager mLocationManager;
    /**
     * Spinner position handed to mAdapter.sortItems; 0 is the default and the nearest-first
     * intents set 2.
     */
    private int mCurrentSortOption = 0;
    private static final int MODE_NORMAL = 1;
    private static final int MODE_CONECTAR = 2;
    /**
     * Chooses what a tap does in onClicked: open the detail screen, or return the item as the
     * result.
     */
    private int mModeActivity = MODE_NORMAL;
    private SearchView searchView;
    /**
     * Kept so that each rebuild in onPostExecute reapplies the last typed search text.
     */
    private String query = "";
    private Spinner spOrden;
    private RecyclerView rvPrincipal;
    private ItemsAdapter mAdapter;
    private LinearLayout llFiltrar;
    private SetResultAsync setResultAsync;
    /**
     * Result list built from the selected categories; reused across runs unless a rebuild is
     * requested or it is empty.
     */
    private ArrayList<InfoItem> items;
    /**
     * Category entries whose selected flags drive InfoItemBo.getFilterResult and the filter popup.
     */
    private ArrayList<InfoItem> infoItems;
    private FilterAdapter filterAdapter;
    private static final String CURRENT_CATEGORY="currentCategory";
    private static final String CURRENT_SORT = "currentSort";
    private String mCurrentCategory;

    /**
     * With no extras, onCreate keeps sort 0, normal mode and a null category, so every category
     * starts selected.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, BusquedaActivity.class);
    }

    /**
     * The category id is later compared ignoring case with each entry id in setFilterParentItems.
     */
    public static Intent newIntent(Context context, String currentCategory) {
        Intent intent = new Intent(context, BusquedaActivity.class);
        intent.putExtra(CURRENT_CATEGORY, currentCategory);
        return intent;
    }

    /**
     * Preselects sort position 2; onCreate moves the spinner to it.
     */
    public static Intent newIntentMasCercano(Context context) {
        Intent intent = new Intent(context, BusquedaActivity.class);
        intent.putExtra(CURRENT_SORT, 2);
        return intent;
    }

    /**
     * Callers must start this for a result to receive the picked item under the
     * MapsActivity.REQUEST_CODE_INFO_ITEM extra.
     */
    public static Intent newIntentConectar(Context context) {
        Intent intent = new Intent(context, BusquedaActivity.class);
        intent.putExtra(CURRENT_SORT, 2);
        intent.putExtra(MODE_ACTIVITY,MODE_CONECTAR);
        return intent;
    }

    private void updateLocation(Location location) {
        // The stored fix is replaced only when isBetterLocation prefers the new one, judged within
        // the two-minute window.
        if (MyGoogleMapsUtils.isBetterLocation(location, mCurrentLocation, TWO_MINUTES)) {
            mCurrentLocation = location;
        }
    }

    private ItemsAdapter.AdapterListener adapterListener = new ItemsAdapter.AdapterListener() {
        @Override
        public void onProgressChangedSeekBar(SeekBar seekBar, int progress, int positionPlay) {

        }

        @Override
        public void onClicked(View v, int position) {
            // The null check ignores taps for which the adapter yields no item.
            InfoItem infoItem = mAdapter.getItem(position);
            if (infoItem != null) {
                if (mModeActivity == MODE_NORMAL) {
                    Intent intent = InfoDetailActivity.newIntent(context, infoItem);
                    startActivity(intent);
                } else {
                    // Connect mode returns the item under MapsActivity.REQUEST_CODE_INFO_ITEM and
                    // closes this screen.
                    Intent intent = new Intent();
                    intent.putExtra(MapsActivity.REQUEST_CODE_INFO_ITEM, infoItem);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }

        @Override
        public void onChangeFilterText(boolean show) {
            // The list is hidden while the adapter reports show as true and shown again when it is
            // false.
            if (show) {
                rvPrincipal.setVisibility(View.GONE);
            } else {
                rvPrincipal.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClickedPlay(View v, int position) {

        }

        @Override
        public void onClickedStop(View v, int position) {

        }

        @Override
        public void onClickedPhone(View v, int position) {

        }

        @Override
        public void onClickedWeb(View v, int position) {

        }

        @Override
        public void onClickedEmail(View v, int position) {

        }

        @Override
        public void onClickedTurismo(View v, int position) {

        }

        @Override
        public void onClickedUbicacion(View v, int position) {

        }

        @Override
        public void onClickedShare(View v, int position) {

        }

        @Override
        public void onLongClicked(View v, int position) {

        }

        @Override
        public void onChangeSizeList() {

        }

        @Override
        public void scrollToPosition(int position) {

        }
    };

    @Override
    public void onConnectedOrConnecting() {

    }

    @Override
    public void onNoConnection() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_busqueda);
        setMyToolbar(getResources().getString(R.string.busqueda));
        // Without extras the field defaults stay in force.
        if (getIntent().getExtras() != null) {
            mCurrentSortOption = getIntent().getExtras().getInt(CURRENT_SORT, 0);
            mModeActivity = getIntent().getExtras().getInt(MODE_ACTIVITY, MODE_NORMAL);
            mCurrentCategory = getIntent().getExtras().getString(CURRENT_CATEGORY);
        }
        searchView = (SearchView) findViewById(R.id.searchView);
        // Expands the search box and gives it focus so typing can start at once.
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true consumes the close event, so the search box is not collapsed.
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                // Submitting only drops focus; filtering has already happened on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The query is stored before filtering so later rebuilds apply the same text.
                BusquedaActivity.this.query = query;
                mAdapter.filter(BusquedaActivity.this.query);
                return true;
            }
        });
        llFiltrar = (LinearLayout) findViewById(R.id.llFiltrar);
        llFiltrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilter(view);
            }
        });

        spOrden = (Spinner) findViewById(R.id.spOrden);
        spOrden.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Skips work when the spinner reports the option already in use, such as the
                // callback after setSelection below.
                if (position != mCurrentSortOption) {
                    mCurrentSortOption = position;
                    // false reuses the loaded items and only recomputes distances, sorting and
                    // filtering.
                    setResultItems(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The resulting selection callback matches mCurrentSortOption, so it starts no extra run.
        if (mCurrentSortOption != 0) spOrden.setSelection(mCurrentSortOption);

        rvPrincipal = (RecyclerView) findViewById(R.id.rvPrincipal);
        rvPrincipal.setItemAnimator(new DefaultItemAnimator());
        rvPrincipal.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new ItemsAdapter(context, adapterListener);
        rvPrincipal.setAdapter(mAdapter);
        setSnackAnchor(llFiltrar);

        // Must run before the first task, since doInBackground reads infoItems to build the result
        // list.
        setFilterParentItems();
        setResultItems(true);
    }

    @Override
    protected void onAccessLocationPermissionGranted() {
        // Rerunning registers location updates in onPreExecute now that permission exists.
        setResultItems(false);
    }

    @Override
    protected void onAccessLocationPermissionDenied() {
        showAlert(R.string.para_conocer_los_locales_mas_cercanos);
    }

    /**
     * Set by setListenerLocationUpdates and read in onPostExecute, so the permission request and
     * alert come after the list is shown.
     */
    private boolean requestPermissionAccessLocation = false;
    private boolean showAlertProviders = false;
    /**
     * Lets onResume skip registration when a listener is already active.
     */
    private boolean isListenerRegistered = false;

    /**
     * Resets the flags on every call. Without permission it only raises the permission flag.
     * Otherwise it offers the last GPS fix to updateLocation, so a fresher fix already held stays;
     * with no GPS fix and no location yet it takes the network fix (which may be null). It then
     * registers for each enabled provider.
     */
    private void setListenerLocationUpdates() {
        requestPermissionAccessLocation = false;
        showAlertProviders = false;
        if (mLocationManager == null)
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Permission counts as missing only when both fine and coarse are denied; either one is
        // enough to proceed.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissionAccessLocation = true;
        } else {
            Location lastLocationGps = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastLocationGps != null) {
                updateLocation(lastLocationGps);
            } else if (mCurrentLocation == null) {
                mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            boolean isGPSProviderEnable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkProviderEnable = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (isGPSProviderEnable) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TWO_MINUTES, MIN_DISTANCE, mLocationListener);
                isListenerRegistered = true;
            }
            if (isNetworkProviderEnable) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TWO_MINUTES, MIN_DISTANCE, mLocationListener);
                isListenerRegistered = true;
            }
            // With neither provider enabled no updates can arrive, so onPostExecute shows the
            // alert.
            if (!isGPSProviderEnable && !isNetworkProviderEnable) {
                showAlertProviders = true;
            }
        }
    }

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.i(TAG, "Ubicacion actualizada");
            // Each new fix reruns distances and sorting on the loaded items.
            updateLocation(location);
            setResultItems(false);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            // A newly enabled provider triggers a run whose onPreExecute registers for it.
            setResultItems(false);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Called from onPause. Clearing isListenerRegistered makes onResume register again. Without
     * permission nothing was registered, and nothing is asked of a screen that is being left.
     */
    private void removeUpdateLocations() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            Log.i(TAG, "Quitamos listener de actualización de ubicaciones");
            if (mLocationListener != null) {
                mLocationManager.removeUpdates(mLocationListener);
                isListenerRegistered = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration also happens in each task's onPreExecute, so this only fills the gap after
        // onPause.
        if (!isListenerRegistered)
            setListenerLocationUpdates();
    }


    @Override
    protected void onPause() {
        super.onPause();
        removeUpdateLocations();
    }

    /**
     * With a category, only entries whose id matches it ignoring case are selected and all others
     * are cleared; without one, every entry is selected.
     */
    public void setFilterParentItems() {
        infoItems = InfoItemBo.getMenuItemsBusqueda(context);
        if (mCurrentCategory != null) {
            for (int i = 0; i < infoItems.size(); i++) {
                infoItems.get(i).setIsSelected(mCurrentCategory.equalsIgnoreCase(infoItems.get(i).getId()));
            }
        }else{
            for (int i = 0; i < infoItems.size(); i++) {
                infoItems.get(i).setIsSelected(true);
            }
        }
    }

    /**
     * Only one task runs at a time. Calls made while it is pending or running are dropped, not
     * queued, except a rebuild: getItems true cancels that task and queues one that rebuilds items
     * from the current category selection.
     */
    private void setResultItems(boolean getItems) {
        if (getItems || setResultAsync == null || setResultAsync.getStatus() == AsyncTask.Status.FINISHED) {
            // cancel(false) lets a running doInBackground finish, but a cancelled task gets
            // onCancelled instead of onPostExecute, so its results are not shown.
            if (setResultAsync != null) setResultAsync.cancel(false);
            setResultAsync = new SetResultAsync(getItems);
            setResultAsync.execute();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread that writes the shared items field.
     */
    private class SetResultAsync extends AsyncTask<Void, Void, Void> {
        private boolean getItems = false;

        private SetResultAsync(boolean getItems) {
            this.getItems = getItems;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Refreshes mCurrentLocation and the alert flags before the background step reads
            // them.
            setListenerLocationUpdates();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (getItems || items == null || items.size() == 0)
                items = InfoItemBo.getFilterResult(context, infoItems);
            // Runs on every pass; mCurrentLocation may still be null if no fix has been found.
            MyGoogleMapsUtils.updateDistances(mCurrentLocation, items);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "SetResult Canceled");
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            // Sorting precedes filtering so the query narrows the already ordered list.
            mAdapter.setItems(items);
            mAdapter.sortItems(mCurrentSortOption);
            mAdapter.filter(query);

            if (requestPermissionAccessLocation) {
                requestPermissionAccessLocation();
            }
            if (showAlertProviders) {
                showAlert(R.string.para_conocer_los_locales_mas_cercanos);
            }
        }
    }

    /**
     * Each tap in the popup toggles one category and forces a full rebuild of the result list.
     */
    public void showFilter(View anchor) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.view_recycler, null);
        RecyclerView rvItems = (RecyclerView) popupView.findViewById(R.id.rvItems);
        rvItems.setHasFixedSize(true);
        rvItems.setLayoutManager(new LinearLayoutManager(context));
        filterAdapter = new FilterAdapter(context, infoItems, new FilterAdapter.AdapterListener() {
            @Override
            public void onClicked(int position) {
                boolean isSeleted = infoItems.get(position).isSelected();
                infoItems.get(position).setIsSelected(!isSeleted);
                if (filterAdapter != null) filterAdapter.notifyItemChanged(position);
                // true forces the items to be reloaded from the new selection and replaces any
                // pending task.
                setResultItems(true);
            }

            @Override
            public void onLongClicked(int position) {

            }
        });
        rvItems.setAdapter(filterAdapter);
        // The item count, not a pixel size, is what PopupUtils.showPopUp receives as height.
        int height= infoItems.size();
        PopupUtils.showPopUp(context, anchor, rvItems, true, false,height);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts a running background step so it does not outlive the
        // screen.
        if (setResultAsync != null) setResultAsync.cancel(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
