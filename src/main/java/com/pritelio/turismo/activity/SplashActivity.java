/*
 * Startup screen that decides where the user goes next. If the "licencia" flag in the "PTur"
 * preferences is false, it opens PrivacidadActivity at once. Otherwise, after a 2000 ms delay, it
 * opens SettingsActivity when no locale is stored, or MainActivity. When the intent carries a true
 * DO_SINCRO flag, the route to MainActivity first persists pending info or syncs for the stored
 * locale. Every delayed step is posted to one static Handler, whose queue onDestroy clears.
 */
package com.pritelio.turismo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelio.turismo.R;
import com.pritelio.turismo.bo.InfoBo;
import com.pritelio.turismo.dto.Info;
import com.pritelio.turismo.util.ImageUtils;
import com.pritelio.turismo.util.MySharedPref;
import com.pritelio.turismo.util.UtilsApp;

public class SplashActivity extends AppBaseActivity {

    private static final String DO_SINCRO = "do_sincro";
    /**
     * Static, so every instance shares it; onDestroy removes all of its pending callbacks, not
     * only this instance's.
     */
    private static final Handler mHandler = new Handler();

    private Context context;
    private SharedPreferences appSettings;
    private MySharedPref mySharedPref;

    /**
     * Read only inside the delayed runnable; it stays false unless the intent came from
     * onNewIntent with true.
     */
    private boolean doSincro = false;

    public static Intent onNewIntent(Context context, boolean doSincro) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(DO_SINCRO, doSincro);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context = this;

        // The flag defaults to false, so a first launch always goes to PrivacidadActivity.
        appSettings = getSharedPreferences("PTur", MODE_PRIVATE);
        if (!appSettings.getBoolean("licencia", false)) {
            startActivity(new Intent(this, PrivacidadActivity.class));
            finish();
        }
        else {

            if (getIntent().getExtras() != null) {
                doSincro = getIntent().getExtras().getBoolean(DO_SINCRO, false);
            }
            mySharedPref = new MySharedPref(context);
            // Stores 0 on every launch that passes the licence check, before any sync runs.
            mySharedPref.setLastSincro(0);

            ImageView ivLogo = (ImageView) findViewById(R.id.ivLogo);
            TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
            setVersion(this, tvVersion);

            Point point = UtilsApp.getDimensDisplay(this);
            // Passes the display width for both sizes, so the logo is requested as a square as
            // wide as the screen, e.g. 1080 by 1080 on a display 1080 pixels wide.
            ImageUtils.setImage(this, R.drawable.logo_splash, ivLogo, point.x, point.x);
            // With no stored locale the user goes to SettingsActivity in access mode, where the
            // toolbar is hidden and choosing a language starts a sync.
            if (localeNoSelected()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(SettingsActivity.newIntent(context));
                        finish();
                    }
                }, 2000);
            }
            else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (doSincro) {
                            update();
                        }
                        else {
                            goToMain();
                        }
                    }
                }, getTimeUpdate());
            }
        }
    }

    private boolean localeNoSelected() {
        return mySharedPref.getCurrentLocale().equalsIgnoreCase("no_mode");
    }

    private void update() {
        String lenguage = mySharedPref.getCurrentLocale();
        final SincroTaskListener listener = new SincroTaskListener() {
            @Override
            public void onEndSucess() {
                InfoBo.clearNewInfo(context);
                goToMain();
            }

            @Override
            public void onEndFail() {
                InfoBo.clearNewInfo(context);
                goToMain();
            }
        };

        // A pending Info is persisted instead of running a fresh sync. Either way the listener
        // clears the pending info, so it is not persisted again on the next launch, and then opens
        // MainActivity, even after a failure.
        Info newInfo = InfoBo.getNewInfo(context);
        if (newInfo != null) {
            doPersist(lenguage, newInfo, listener, false);
        }
        else {
            doSincro(lenguage, listener, false);
        }
    }

    private void goToMain() {
        startActivity(MainActivity.newIntent(context));
        finish();
    }

    @Override
    protected void onDestroy() {
        // A splash left during its delay opens nothing afterwards.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private long getTimeUpdate() {
        // Fixed at 2000 ms, the same delay used on the route to SettingsActivity.
        return 2000;
    }

    @Override
    public void onConnectedOrConnecting() {

    }

    @Override
    public void onNoConnection() {

    }

}
