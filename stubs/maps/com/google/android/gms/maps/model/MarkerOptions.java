// Stand-in for the Maps SDK's MarkerOptions, for running the app without Google Play services.
package com.google.android.gms.maps.model;

/**
 * Position and title of a marker to add.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
