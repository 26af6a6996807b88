/*
 * Lets the user pick one of three app languages. The screen opens either in an access mode with
 * the toolbar hidden or in a settings mode with it shown. onCreate reads the mode from the intent,
 * wires the three language rows and marks the stored locale. Each row tap sets modeLanguage,
 * refreshes the checkmarks through setMode and then runs onAcceder. onAcceder closes the screen
 * when the choice equals the stored locale. Otherwise it syncs for the new language in access mode
 * or saves it in settings mode, and both of those paths restart MainActivity.
 */
package com.pritelio.turismo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritelio.turismo.R;
import com.pritelio.turismo.util.MySharedPref;

public class SettingsActivity extends AppBaseActivity {

    /**
     * Intent extra key under which newIntent and newIntentAjustes store the mode.
     */
    private static final String MODE = "no_menu";
    private static final int MODE_ACCESS = 0;
    private static final int MODE_AJUSTES = 1;
    /**
     * Stays MODE_ACCESS when the intent has no extras. A bundle without this key also yields 0
     * from getInt, which is MODE_ACCESS as well.
     */
    private int modeActivity = MODE_ACCESS;

    private Context context;
    private MySharedPref mySharedPref;
    /**
     * Language code that setMode and onAcceder compare case-insensitively; "no_mode" means no
     * language is chosen.
     */
    private String modeLanguage = "no_mode";

    private LinearLayout llEspañol;
    private LinearLayout llPortuges;
    private LinearLayout llIngles;

    private ImageView cbEspañol;
    private ImageView cbPortuges;
    private ImageView cbIngles;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra(MODE, MODE_ACCESS);
        return intent;
    }

    public static Intent newIntentAjustes(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra(MODE, MODE_AJUSTES);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        context = this;
        if (getIntent().getExtras() != null) {
            modeActivity = getIntent().getExtras().getInt(MODE);
        }

        mySharedPref = new MySharedPref(context);

        setMyToolbar(context.getResources().getString(R.string.ajustes), R.drawable.ic_back_toolbar);

        setAppBarLayout();

        llEspañol = (LinearLayout) findViewById(R.id.llEspañol);
        llEspañol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkmark moves before onAcceder runs, so it is already updated even when
                // onAcceder only shows an alert and the screen stays open.
                modeLanguage = "turismo_es";
                setMode();
                onAcceder(v);
            }
        });
        llPortuges = (LinearLayout) findViewById(R.id.llPortugues);
        llPortuges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeLanguage = "turismo_por";
                setMode();
                onAcceder(v);
            }
        });
        llIngles = (LinearLayout) findViewById(R.id.llIngles);
        llIngles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeLanguage = "turismo_en";
                setMode();
                onAcceder(v);
            }
        });

        cbEspañol = (ImageView) findViewById(R.id.ctvEspaniol);
        cbPortuges = (ImageView) findViewById(R.id.ctvPortugues);
        cbIngles = (ImageView) findViewById(R.id.ctvIngles);

        // INVISIBLE, not GONE, so in access mode the bars are hidden but still take their space in
        // the layout.
        if (modeActivity == MODE_ACCESS) {
            getToolbar().setVisibility(View.INVISIBLE);
            getAppBarLayout().setVisibility(View.INVISIBLE);
        }
        else {
            getToolbar().setVisibility(View.VISIBLE);
            getAppBarLayout().setVisibility(View.VISIBLE);
        }
        // Replaces the "no_mode" default with the saved locale, so on opening the checkmark shows
        // the language already in use.
        modeLanguage = mySharedPref.getCurrentLocale();
        setMode();
    }

    /**
     * Hides all three checkmarks, then shows at most one. A value matching none of the three
     * codes, such as "no_mode", leaves all of them hidden.
     */
    private void setMode() {
        cbEspañol.setVisibility(View.INVISIBLE);
        cbIngles.setVisibility(View.INVISIBLE);
        cbPortuges.setVisibility(View.INVISIBLE);

        if (modeLanguage.equalsIgnoreCase("turismo_es")) {
            cbEspañol.setVisibility(View.VISIBLE);
        }
        else if (modeLanguage.equalsIgnoreCase("turismo_por")) {
            cbPortuges.setVisibility(View.VISIBLE);
        }
        else if (modeLanguage.equalsIgnoreCase("turismo_en")) {
            cbIngles.setVisibility(View.VISIBLE);
        }
    }

    private void onAcceder(View view) {
        if (modeLanguage.equalsIgnoreCase("no_mode")) {
            showAlert(R.string.debes_seleccionar_un_idioma_intenta);
        }
        else if (!modeLanguage.equalsIgnoreCase(mySharedPref.getCurrentLocale())) {
            if (modeActivity == MODE_ACCESS) {
                // In access mode the chosen code goes to doSincro, and MainActivity opens whether
                // the sync succeeds or fails; this branch does not call saveModeLanguage itself.
                doSincro(modeLanguage, new SincroTaskListener() {
                    @Override
                    public void onEndSucess() {
                        goToMain();
                    }

                    @Override
                    public void onEndFail() {
                        goToMain();
                    }
                }, true);
            }
            else {
                // In settings mode the code is saved with no sync before MainActivity opens.
                saveModeLanguage(modeLanguage);
                goToMain();
            }
        }
        else {
            finish();
        }
    }

    private void goToMain() {
        // finish removes this screen, so going back from MainActivity does not return to it.
        startActivity(MainActivity.newIntent(context));
        finish();
    }

    @Override
    public void onConnectedOrConnecting() {

    }

    @Override
    public void onNoConnection() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home icon closes the screen without changing the language.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
