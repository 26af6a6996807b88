package com.pritelio.turismo.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.pritelio.turismo.R;

public class MessageBox {

    /**
     * Alert with the title, the message and one OK button that closes it.
     */
    public static void show(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity, R.style.AppAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
