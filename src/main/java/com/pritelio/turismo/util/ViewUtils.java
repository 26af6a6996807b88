/*
 * Static helpers that give a swipe-refresh view the app's three-colour spinner and return the
 * design's height-to-width ratio.
 */
package com.pritelio.turismo.util;

import android.support.v4.widget.SwipeRefreshLayout;

import com.pritelio.turismo.R;

public class ViewUtils {

    private static float designWidth = 1080;
    private static float designHeight = 740;

    public static void setStyleSwipeRefresh(SwipeRefreshLayout refresh) {

        refresh.setColorSchemeResources(R.color.skyApp, android.R.color.white, R.color.redApp);
    }

    public static float getRelationAspect(){
        // Float fields keep this division fractional: 740 / 1080 gives about 0.685.
        return designHeight/designWidth;
    }
}
