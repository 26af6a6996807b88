// Stand-in for the Maps SDK's MapFragment, for running the app without Google Play services.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the map as a list: an info-window slot on top, then one clickable title per marker that
 * opens its info window. The GoogleMap is created once the view exists and handed to every
 * getMapAsync callback.
 */
public class MapFragment extends Fragment {
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private GoogleMap map;
    private FrameLayout infoWindowSlot;
    private LinearLayout markerList;
    private Marker shownMarker;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            callbacks.add(callback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        infoWindowSlot = new FrameLayout(getActivity());
        root.addView(infoWindowSlot);
        markerList = new LinearLayout(getActivity());
        markerList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(markerList);
        root.addView(scrollView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (map == null) {
            map = new GoogleMap(this);
        }
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
        callbacks.clear();
    }

    /**
     * Lists the markers' titles; the info window goes when its marker is no longer on the map.
     */
    void showMarkers(List<Marker> markers) {
        markerList.removeAllViews();
        for (final Marker marker : markers) {
            TextView tvMarker = new TextView(getActivity());
            tvMarker.setPadding(16, 16, 16, 16);
            tvMarker.setText(marker.getTitle());
            tvMarker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marker.showInfoWindow();
                }
            });
            markerList.addView(tvMarker);
        }
        if (!markers.contains(shownMarker)) {
            infoWindowSlot.removeAllViews();
            shownMarker = null;
        }
    }

    /**
     * Puts the info window of the marker in the slot, or its title when view is null, and returns
     * the view shown.
     */
    View showInfoWindow(Marker marker, View view) {
        if (view == null) {
            TextView tvTitle = new TextView(getActivity());
            tvTitle.setText(marker.getTitle());
            view = tvTitle;
        }
        infoWindowSlot.removeAllViews();
        infoWindowSlot.addView(view);
        shownMarker = marker;
        return view;
    }
}
