/*
 * Shows items on a map in one of two modes picked by the launching intent. Single mode draws the
 * markers of one passed item, centres on it at zoom 15, shows its address and offers navigation to
 * it. All mode loads the items matching the selected parent categories in a background task,
 * redraws every marker and centres on a fixed default point at zoom 12; the toolbar filter popup
 * toggles categories and reruns that task. Each marker is mapped to its item id in hashMapMarkers,
 * which the info window and its click handler use to look items up. Marker icons are composed
 * later from images loaded through Glide, and their targets are kept so they can be cleared before
 * a redraw and on destroy.
 */
package com.pritelio.turismo.activity;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pritelio.turismo.BuildConfig;
import com.pritelio.turismo.R;
import com.pritelio.turismo.adapter.FilterAdapter;
import com.pritelio.turismo.bo.InfoItemBo;
import com.pritelio.turismo.dto.InfoAttribute;
import com.pritelio.turismo.dto.InfoItem;
import com.pritelio.turismo.util.ImageUtils;
import com.pritelio.turismo.util.NumberUtils;
import com.pritelio.turismo.util.PopupUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapsActivity extends AppBaseAccessLocationActivity implements OnMapReadyCallback {
    /**
     * Extra key read in onActivityResult to get the item chosen on the search screen.
     */
    public static final String REQUEST_CODE_INFO_ITEM = "request_code_info_item";
    private static final String TAG = "MapsActivity";
    private static final String INFO_ITEM = "info_item";
    private static final String MODE = "mode";
    private static final int MODE_SINGLE = 0;
    private static final int MODE_ALL = 1;
    /**
     * Request code passed with the search intent from the Conectar button and matched in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_CONECTAR_CON = 1002;
    private static final int ZOOM_SINGLE = 15;
    private static final int ZOOM_ALL = 12;
    private Context context;
    private GoogleMap mMap;
    private MapFragment mMapFragment;
    /**
     * Maps each marker on the map to the id of the item it was drawn for. cleanAllMarkers replaces
     * it with an empty map.
     */
    private HashMap<Marker, String> hashMapMarkers;
    /**
     * Only the latest filter task is kept, so it can be cancelled when a new one starts or the
     * activity is destroyed.
     */
    private SetResultAsync setResultAsync;
    /**
     * Written on the background thread by SetResultAsync and read in its onPostExecute.
     */
    private ArrayList<InfoItem> items;
    /**
     * Filter categories with their selected flags. They are loaded only in all mode, by
     * setFilterParentItems.
     */
    private ArrayList<InfoItem> parentInfoItems;
    private FilterAdapter filterAdapter;
    /**
     * Position used by the camera, the navigation button and the polyline start. drawMarker sets
     * it to the last valid pair, and all mode then overwrites it with the default point. While it
     * is null, both the Conectar and Llevame buttons do nothing.
     */
    private LatLng latLng = null;
    /**
     * Last valid position of the item returned from the search screen; it is the polyline end.
     */
    private LatLng latLngConectar = null;
    private Button btnConectarCon;
    private Button btnLlevame;
    private Button btnBuscar;
    private View anchor;
    private LinearLayout llDireccion;
    private TextView tvDireccion;
    private InfoItem infoItem;
    /**
     * Pending Glide targets for marker icons, kept so removeGlideTargets can cancel them.
     */
    private ArrayList<SimpleTarget> markerSimpleTargets;
    private int mode;

    /**
     * Starts the activity in all mode. No item extra is set.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra(MODE, MODE_ALL);
        return intent;
    }

    /**
     * Starts the activity in single mode. The item travels as an extra that onCreate reads with
     * getSerializableExtra.
     */
    public static Intent newIntent(Context context, InfoItem info) {
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra(INFO_ITEM, info);
        intent.putExtra(MODE, MODE_SINGLE);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the map arrives, because drawMarker and the info window adapter both use
        // them.
        this.hashMapMarkers = new HashMap<Marker, String>();
        this.markerSimpleTargets = new ArrayList<>();
        setContentView(R.layout.activity_map);
        this.context = this;

        // With no extras at all, mode keeps its default 0, which equals MODE_SINGLE, and infoItem
        // stays null, so onMapReady draws nothing. The MODE_ALL default below applies only when
        // extras exist but lack the mode.
        if (getIntent().getExtras() != null) {
            this.infoItem = (InfoItem) getIntent().getSerializableExtra(INFO_ITEM);
            this.mode = getIntent().getIntExtra(MODE, MODE_ALL);
        }
        setMyToolbar(getResources().getString(R.string.action_mapa));
        // The map is created in code and delivered later to onMapReady. mMap stays null until
        // then, and the handlers below that use it assume it is ready. A recreated activity gets
        // its map fragment back from the fragment manager.
        this.mMapFragment = (savedInstanceState == null) ? MapFragment.newInstance()
                : (MapFragment) getFragmentManager().findFragmentById(R.id.containerMap);
        this.mMapFragment.getMapAsync(this);
        // The fragment is added only on first creation. On recreation the fragment manager already
        // holds it in containerMap, and adding it again would stack a second map.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction =
                    getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.containerMap, mMapFragment);
            fragmentTransaction.commit();
        }
        this.anchor = findViewById(R.id.anchor);
        this.llDireccion = (LinearLayout) findViewById(R.id.llDireccion);
        this.llDireccion.setVisibility(View.GONE);
        this.tvDireccion = (TextView) findViewById(R.id.tvDireccion);
        this.btnConectarCon = (Button) findViewById(R.id.btnConectar);
        this.btnConectarCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (latLng != null) {
                    Intent intent = BusquedaActivity.newIntentConectar(context);
                    startActivityForResult(intent, REQUEST_CODE_CONECTAR_CON);
                }
            }
        });

        this.btnLlevame = (Button) findViewById(R.id.btnLlevame);
        this.btnLlevame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (latLng != null) {
                    // Builds a "lat,lng" query from the doubles. For example, a marker at 1.5,
                    // 2.25 gives the URI google.navigation:q=1.5,2.25.
                    String lat = latLng.latitude + "";
                    String lng = latLng.longitude + "";
                    String req = lat + "," + lng;
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + req);
                    Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // The package is pinned so the intent opens only the Maps app. If
                    // resolveActivity finds no handler, the tap is ignored instead of throwing.
                    intent.setPackage("com.google.android.apps.maps");
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });

        this.btnBuscar = (Button) findViewById(R.id.btnBuscar);
        this.btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(BusquedaActivity.newIntentMasCercano(context));
            }
        });
        // The Conectar button stays hidden in both branches. Only Buscar shows in all mode, and
        // only Llevame in single mode.
        if (this.mode == MODE_ALL) {
            this.btnConectarCon.setVisibility(View.GONE);
            this.btnLlevame.setVisibility(View.GONE);
            this.btnBuscar.setVisibility(View.VISIBLE);
        } else {
            this.btnConectarCon.setVisibility(View.GONE);
            this.btnLlevame.setVisibility(View.VISIBLE);
            this.btnBuscar.setVisibility(View.GONE);
        }
    }

    /**
     * Every category starts selected, so the first filter query covers all of them.
     */
    public void setFilterParentItems() {
        parentInfoItems = InfoItemBo.getMenuItemsBusqueda(context);
        for (int i = 0; i < parentInfoItems.size(); i++) {
            parentInfoItems.get(i).setIsSelected(true);
        }
    }

    private void setResultItems() {
        // cancel(true) makes an unfinished previous task skip onPostExecute, so markers from a
        // stale selection are not drawn over the new ones.
        if (setResultAsync != null) {
            setResultAsync.cancel(true);
        }
        setResultAsync = new SetResultAsync();
        setResultAsync.execute();
    }

    private void showLocationOnMap() {
        setSnackAnchor(this.tvDireccion);
        // A request is made only when neither fine nor coarse location is granted; either one is
        // enough to enable the location layer. After a grant, onAccessLocationPermissionGranted
        // calls this method again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissionAccessLocation();
        } else {
            // This method is also reached from the permission callback, so the map may not exist
            // yet.
            if (this.mMap != null) {
                this.mMap.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap must be set first, because every step below and all later handlers use it.
        this.mMap = googleMap;
        showLocationOnMap();

        this.mMap.getUiSettings().setZoomControlsEnabled(true);
        if (this.mode == MapsActivity.MODE_SINGLE) {
            if (this.infoItem != null) {
                // Markers are drawn only when the item has gps entries. If none parse, latLng
                // stays null and goToLastMarker leaves the camera where it is.
                if (this.infoItem.getGps() != null && this.infoItem.getGps().size() > 0) {
                    drawMarker(this.infoItem);
                }
                goToLastMarker(ZOOM_SINGLE);
                if (this.infoItem.getAddress() != null
                        && this.infoItem.getAddress().trim().length() > 0) {
                    this.llDireccion.setVisibility(View.VISIBLE);
                    tvDireccion.setText(this.infoItem.getAddress());
                }
            }
        } else {
            // All mode selects every category and then starts the background query, which draws
            // the markers when it finishes.
            setFilterParentItems();
            setResultItems();
        }

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            public void onInfoWindowClick(Marker marker) {
                // The marker's item id is used to load the item with its attributes, and the
                // detail screen opens for it.
                String infoItemId = hashMapMarkers.get(marker);
                InfoItem infoItem = InfoItemBo.getWithAttributes(context, infoItemId);
                startActivity(InfoDetailActivity.newIntent(context, infoItem));
            }
        });

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and asks getInfoContents for only
                // the inner view.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                LayoutInflater inflater = getLayoutInflater();
                View v = inflater.inflate(R.layout.info_window_map, null);
                TextView tvParentTitle = (TextView) v.findViewById(R.id.tvParentTitleMarker);
                TextView tvTitle = (TextView) v.findViewById(R.id.tvTitleMarker);
                String infoItemId = hashMapMarkers.get(marker);
                String parentTitle = null;
                // Two lookups are made: first the marker's item, then its parent. The parent title
                // row is shown only when both are found; otherwise it is hidden.
                InfoItem item = InfoItemBo.get(context, infoItemId);
                if (item != null) {
                    InfoItem parent = InfoItemBo.get(context, item.getParentId());
                    if (parent != null) {
                        parentTitle = parent.getTitle();
                    }
                }
                if (parentTitle != null) {
                    tvParentTitle.setVisibility(View.VISIBLE);
                    tvParentTitle.setText(parentTitle);
                } else {
                    tvParentTitle.setVisibility(View.GONE);
                }
                // The marker title is the item title set in MarkerOptions.
                tvTitle.setText(marker.getTitle());
                return v;
            }
        });
    }

    /**
     * Each gps attribute holds "lat,lng". Values without a comma, and pairs that do not parse as
     * floats, are skipped. latLng ends as the last valid pair, which is what the camera and
     * navigation use.
     */
    private void drawMarker(InfoItem item) {
        if (item != null && item.getGps() != null) {
            ArrayList<InfoAttribute> gps = item.getGps();
            for (int i = 0; i < gps.size(); i++) {
                String latlngStr = gps.get(i).getData();
                // "1.5,2.25" splits into two parts and draws a marker. Each valid pair gets its
                // own marker, and all of them map to the same item id.
                String[] latlngAr = latlngStr.split(",");
                if (latlngAr.length > 1 && NumberUtils.isFloat(latlngAr[0]) && NumberUtils.isFloat(latlngAr[1])) {
                    float lat = Float.parseFloat(latlngAr[0]);
                    float lng = Float.parseFloat(latlngAr[1]);
                    latLng = new LatLng(lat, lng);
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(item.getTitle());
                    final Marker marker = this.mMap.addMarker(markerOptions);
                    hashMapMarkers.put(marker, item.getId());
                    // The marker shows the default pin until its icon image loads.
                    drawGlideMarker(item, marker);
                }
            }
        }
    }

    /**
     * The image is requested as a heightMarker square, but the icon is 0.8625 of that wide. With a
     * marker_size of 80 px, the icon width is (int) 69.0 = 69.
     */
    private void drawGlideMarker(InfoItem item, final Marker marker) {
        final int heightMarker = context.getResources().getDimensionPixelSize(R.dimen.marker_size);
        final int widthMarker = (int) (heightMarker * 0.8625f);
        SimpleTarget simpleTarget = new SimpleTarget<Bitmap>(heightMarker, heightMarker) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Bitmap markerBitmap = Bitmap.createBitmap(widthMarker, heightMarker, Bitmap.Config.ARGB_8888);
                Canvas canvasMarker = new Canvas(markerBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                Bitmap back = BitmapFactory.decodeResource(getResources(), R.drawable.back_icon_bottom);
                // The background is stretched over the whole icon before the image is drawn on
                // top.
                canvasMarker.drawBitmap(back, null, new Rect(0, 0, widthMarker, heightMarker), paint);

                int w = resource.getWidth();
                int h = resource.getHeight();
                // The image is scaled to the full icon width with its aspect ratio kept, then
                // centred vertically. For an 80×80 image in a 69×80 icon, hDraw = 69·80/80 = 69
                // and heightPointer = (80−69)/2 = 5, so it fills rows 5 to 74.
                int hDraw = (widthMarker * h) / w;
                int heightPointer = (heightMarker - hDraw) / 2;

                canvasMarker.drawBitmap(resource, null, new Rect(0, heightPointer, widthMarker, heightPointer + hDraw), paint);
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(markerBitmap);
                marker.setIcon(markerIcon);
            }
        };
        // The target is stored before the load starts, so removeGlideTargets can cancel it even if
        // it never finishes.
        markerSimpleTargets.add(simpleTarget);
        ImageUtils.setMarker(MapsActivity.this, item.getCategoryUrl(), simpleTarget);
    }

    /**
     * Cancelling the task and the Glide targets stops late callbacks from touching the map after
     * the activity is gone.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if(this.setResultAsync != null){
			this.setResultAsync.cancel(true);
		}
		removeGlideTargets();
	}
	
	/**
	 * Each target is cleared with Glide, which cancels its load and stops it from setting an icon.
	 * The list is then emptied.
	 */
	private void removeGlideTargets(){
        if (markerSimpleTargets != null) {
            for (int i = 0; i < markerSimpleTargets.size(); i++) {
                Glide.clear(markerSimpleTargets.get(i));
            }
            markerSimpleTargets.clear();
        }
	}
	
	/**
	 * Parses entries like drawMarker but records the position in latLngConectar, leaving latLng as
	 * it was so the polyline joins the two items.
	 */
	private void drawMarkerConectar(InfoItem item) {
		if (item != null && item.getGps() != null) {
			ArrayList<InfoAttribute> gps = item.getGps();
			for (int i = 0; i < gps.size(); i++) {
				String latlngStr = gps.get(i).getData();
				String[] latlngAr = latlngStr.split(",");
				if(latlngAr.length > 1 && NumberUtils.isFloat(latlngAr[0]) && NumberUtils.isFloat(latlngAr[1])){
					float lat = Float.parseFloat(latlngAr[0]);
					float lng = Float.parseFloat(latlngAr[1]);
					latLngConectar = new LatLng(lat, lng);
					MarkerOptions markerOptions = new MarkerOptions().position(
							latLngConectar).title(item.getTitle());
					Marker marker = this.mMap.addMarker(markerOptions);
					hashMapMarkers.put(marker, item.getId());
					drawGlideMarker(item, marker);
				}
			}
		}
	}
	
	/**
	 * Each tracked marker is removed, then mMap.clear drops everything else, polylines included. A
	 * fresh map replaces the old keys, which now point at removed markers.
	 */
	private void cleanAllMarkers(){
		for (Map.Entry<Marker, String> entry : hashMapMarkers.entrySet()){
			Marker marker = entry.getKey();
			marker.remove();
		}
		this.mMap.clear();
		this.hashMapMarkers = new HashMap<Marker, String>();
	}

	/**
	 * Only latLng is used as the target. When it is null, the camera does not move.
	 */
	private void goToLastMarker(int zoom) {
		if (this.latLng != null) {
			CameraPosition cp = new CameraPosition.Builder().target(latLng).zoom(zoom).build();
			this.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_map, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The filter is hidden in single mode, since parentInfoItems is loaded only in all mode.
		if (this.mode == MODE_SINGLE) {
			MenuItem menuItem = menu.findItem(R.id.action_filter);
			menuItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Lists the categories in a popup. Each tap flips one category's selected flag, redraws that
	 * row and restarts the query. A tap made before the previous query finishes cancels it.
	 */
	public void showFilter(final View anchorView) {
		View content = LayoutInflater.from(context).inflate(R.layout.view_recycler, null);
		RecyclerView rvItems = (RecyclerView) content.findViewById(R.id.rvItems);
		rvItems.setHasFixedSize(true);
		rvItems.setLayoutManager(new LinearLayoutManager(this.context));
		filterAdapter = new FilterAdapter(context, parentInfoItems, new FilterAdapter.AdapterListener() {
			@Override
			public void onClicked(int position) {
				boolean isSelected = parentInfoItems.get(position).isSelected();
				parentInfoItems.get(position).setIsSelected(!isSelected);
				if (filterAdapter != null) {
					filterAdapter.notifyItemChanged(position);
				}
				setResultItems();
			}

			@Override
			public void onLongClicked(int position) {
			}
		});
		rvItems.setAdapter(filterAdapter);
		PopupUtils.showPopUp(this.context, anchorView, content, false, true, parentInfoItems.size());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			finish();
			return true;
		// The popup is anchored to the anchor view, not to the toolbar item.
		case R.id.action_filter:
			showFilter(anchor);
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		// Only a successful return from the Conectar request is handled. The returned item's
		// markers are drawn, then a straight line joins latLng and latLngConectar when both are
		// set.
		if (responseCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CONECTAR_CON) {
				if (data.getExtras() != null) {
					InfoItem infoItem = (InfoItem) data.getExtras().getSerializable(REQUEST_CODE_INFO_ITEM);
					if (infoItem != null) {
						drawMarkerConectar(infoItem);
						if (this.latLng != null && this.latLngConectar != null) {
							PolylineOptions rectOptions = new PolylineOptions().add(this.latLng).add(this.latLngConectar);
							Polyline polyline = mMap.addPolyline(rectOptions);
							Log.i(TAG, "Polyline Drawed: " + polyline.toString());
						}
					}
				}
			}
		}
	}

    @Override
    public void onConnectedOrConnecting() {

    }

    @Override
    public void onNoConnection() {

    }

	/**
	 * After a grant, the location layer is enabled again by repeating the check.
	 */
	@Override
	protected void onAccessLocationPermissionGranted() {
		showLocationOnMap();
	}

	@Override
	protected void onAccessLocationPermissionDenied() {
		showAlert(R.string.para_conocer_los_locales_mas_cercanos);
	}

    /**
     * doInBackground runs the filter query off the UI thread. onPostExecute runs on the UI thread,
     * replaces every icon target and marker with those for the new items, and then moves the
     * camera.
     */
    private class SetResultAsync extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            items = InfoItemBo.getFilterResult(context, parentInfoItems);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // After a cancel, the markers from the earlier run stay until a later task completes.
            Log.i(TAG, "SetResult Canceled");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            removeGlideTargets();
            cleanAllMarkers();
            for (int i = 0; i < items.size(); i++) {
                drawMarker(items.get(i));
            }
            // Default camera position for the full map view
            Double defaultLat = Double.valueOf(BuildConfig.LATITUDE_CIUDAD);
            Double defaultLng = Double.valueOf(BuildConfig.LONGITUDE_CIUDAD);
            // This overwrites the latLng that drawMarker left at the last item's last pair, so in
            // all mode the camera always goes to the default point.
            latLng = new LatLng(defaultLat, defaultLng);
            goToLastMarker(ZOOM_ALL);
        }
    }
}
