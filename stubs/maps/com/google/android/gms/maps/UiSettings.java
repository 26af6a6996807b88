// Stand-in for the Maps SDK's UiSettings, for running the app without Google Play services.
package com.google.android.gms.maps;

/**
 * Keeps the map's UI flags; nothing is drawn for them.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
