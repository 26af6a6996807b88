// Stand-in for the Maps SDK's OnMapReadyCallback, for running the app without Google Play services.
package com.google.android.gms.maps;

/**
 * Receives the map once MapFragment has created it.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
