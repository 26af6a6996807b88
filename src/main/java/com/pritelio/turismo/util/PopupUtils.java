package com.pritelio.turismo.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class PopupUtils {

    /**
     * Height of one row of the popup list, in dp.
     */
    private static final int ROW_HEIGHT_DP = 48;

    /**
     * Shows content in a focusable popup that drops down from anchor and closes on a touch
     * outside it. It is rows rows high, at most half the display. matchAnchorWidth makes it as
     * wide as anchor (a filter bar), otherwise it takes two thirds of the display width.
     * alignEnd lines its right edge up with the anchor's (an anchor at the toolbar's end),
     * otherwise its left edge. content is taken out of its parent when it has one.
     */
    public static void showPopUp(Context context, View anchor, View content, boolean matchAnchorWidth, boolean alignEnd, int rows) {
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        Point display = UtilsApp.getDimensDisplay(context);
        int rowHeight = (int) (ROW_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        int height = Math.min(rows * rowHeight, display.y / 2);
        int width = matchAnchorWidth ? anchor.getWidth() : display.x * 2 / 3;
        PopupWindow popupWindow = new PopupWindow(content, width, height, true);
        popupWindow.setOutsideTouchable(true);
        // A background is what lets a touch outside close the popup before API 23.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, 0, 0, alignEnd ? Gravity.END : Gravity.START);
    }
}
