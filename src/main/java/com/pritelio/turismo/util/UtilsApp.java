package com.pritelio.turismo.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class UtilsApp {

    /**
     * Size of the default display in pixels, width in x and height in y.
     */
    public static Point getDimensDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
