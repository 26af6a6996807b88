package com.pritelio.turismo.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Each action starts its intent through a chooser titled titleRes. When nothing can start it,
 * errorRes is shown in a Snackbar on view, or nowhere when view is null.
 */
public class IntentUtils {

    public static void sendEmail(Context context, String email, View view, int titleRes, int errorRes) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        startChooser(context, intent, view, titleRes, errorRes);
    }

    public static void doCall(Context context, String phone, View view, int titleRes, int errorRes) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        startChooser(context, intent, view, titleRes, errorRes);
    }

    /**
     * A link without a scheme, like "www.example.com", is opened as "http://www.example.com".
     */
    public static void openLink(Context context, String link, View view, int titleRes, int errorRes) {
        String url = link.trim();
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        startChooser(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), view, titleRes, errorRes);
    }

    public static void share(Context context, String text, View view, int titleRes, int errorRes) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(context, intent, view, titleRes, errorRes);
    }

    /**
     * Store link of this app, built from its package name.
     */
    public static String generateLinkinProduct(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    private static void startChooser(Context context, Intent intent, View view, int titleRes, int errorRes) {
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(titleRes)));
        } catch (ActivityNotFoundException e) {
            if (view != null) {
                Snackbar.make(view, errorRes, Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
