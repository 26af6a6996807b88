package com.pritelio.turismo.util;

import android.location.Location;
import android.text.TextUtils;

import com.pritelio.turismo.dto.InfoItem;

import java.util.List;

public class MyGoogleMapsUtils {

    /**
     * Whether location should replace currentBestLocation. A fix more than window ms newer wins
     * and one more than window ms older loses. Within the window, a more accurate fix wins, a newer
     * one wins unless less accurate, and a newer one from the same provider wins unless it is over
     * 200 m less accurate.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation, long window) {
        if (currentBestLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        if (timeDelta > window) {
            return true;
        }
        if (timeDelta < -window) {
            return false;
        }
        float accuracyDelta = location.getAccuracy() - currentBestLocation.getAccuracy();
        boolean isNewer = timeDelta > 0;
        boolean sameProvider = TextUtils.equals(location.getProvider(), currentBestLocation.getProvider());
        return accuracyDelta < 0
                || (isNewer && accuracyDelta <= 0)
                || (isNewer && accuracyDelta <= 200 && sameProvider);
    }

    /**
     * Sets each item's distance in metres from location. Nothing is set without a location, nor
     * for items whose latitude or longitude is 0 (no coordinates), so they keep 0, unknown.
     */
    public static void updateDistances(Location location, List<InfoItem> items) {
        if (location == null) {
            return;
        }
        float[] results = new float[1];
        for (InfoItem item : items) {
            if (item.getLatitude() != 0 && item.getLongitude() != 0) {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        item.getLatitude(), item.getLongitude(), results);
                item.setDistancia(results[0]);
            }
        }
    }
}
