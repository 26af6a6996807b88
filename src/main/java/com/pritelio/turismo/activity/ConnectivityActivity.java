/*
 * Base activity that checks network state while resumed and calls onNoConnection when no active
 * network is connected or connecting. onResume registers a connectivity broadcast receiver and
 * posts a check delayed by 1.1 s; each broadcast starts another check. Starting a check cancels
 * one still running, and onPause unregisters the receiver, drops pending posts and cancels any
 * running check. Subclasses implement both callbacks, but only onNoConnection is called here.
 */
package com.pritelio.turismo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

public abstract class ConnectivityActivity extends BaseActivity {
    private static final String TAG = "ConnectivityActivity";
    private static final int CHECK_CONNECTION_DELAY = 1100;
    /**
     * Static, so it is shared by every instance; removeCallbacksAndMessages(null) in onPause
     * clears all of its pending posts, including those from other instances.
     */
    private static Handler mHandler = new Handler();
    private CheckInternetTask checkInternetTask;

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(baseReceiver, intentFilter);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doCheckInternetTask();
            }
        }, CHECK_CONNECTION_DELAY);
    }

    private void doCheckInternetTask() {
        // Cancel a previous task in case it didn't complete before this broadcast
        if (checkInternetTask != null && checkInternetTask.getStatus() != AsyncTask.Status.FINISHED) {
            checkInternetTask.cancel(true);
            checkInternetTask = null;
        }
        checkInternetTask = new CheckInternetTask();
        // The activity itself is passed as the Context used to reach the connectivity service.
        checkInternetTask.execute(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(baseReceiver);
        mHandler.removeCallbacksAndMessages(null);
        // Cancel a previous task in case it didn't complete before this pause
        if (checkInternetTask != null && checkInternetTask.getStatus() != AsyncTask.Status.FINISHED) {
            checkInternetTask.cancel(true);
            checkInternetTask = null;
        }
    }


    private BroadcastReceiver baseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive connectivityReceiver");
            doCheckInternetTask();

        }
    };

    private class CheckInternetTask extends AsyncTask<Context, Void, Boolean> {
        private final String TAG = CheckInternetTask.class.getName();

        // checks the device for Internet connectivity
        @Override
        protected Boolean doInBackground(Context... params) {
            Log.i(TAG, "CheckInternetTask");
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) params[0].getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo means no active network and counts as no connection.
            return (networkInfo != null && networkInfo.isConnectedOrConnecting());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A connected result calls nothing; only the no-connection case is reported.
            if (!result) onNoConnection();
        }
    }

    public abstract void onConnectedOrConnecting();

    public abstract void onNoConnection();
}
