/*
 * Shows an HTML-formatted terms text with a checkbox. Accepting stores a true "licencia" flag in
 * the "PTur" preferences and opens SplashActivity as the root of a fresh task. The edit and
 * checkBox fields are injected by ButterKnife during onCreate.
 */
package com.pritelio.turismo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritelio.turismo.R;
import com.pritelio.turismo.util.MessageBox;

public class PrivacidadActivity extends AppCompatActivity {
    private SharedPreferences appSettings;
    @BindView(R.id.edit)
    TextView edit;
    @BindView(R.id.check)
    CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacidad);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appSettings = getSharedPreferences("PTur", MODE_PRIVATE);
        // Html.fromHtml turns the markup in the string resource into styled text.
        Spanned spanned = Html.fromHtml(getResources().getString(R.string.title_privacidad));
        edit.setText(spanned);
    }

    public void doAceptarLicencia(View view) {
        // If the box is unchecked, a message is shown and nothing is stored. commit writes
        // synchronously, so the flag is saved before the next screen starts.
        if (!checkBox.isChecked()) {
            MessageBox.show(this, "Atencion", "Debe aceptar los terminos y condiciones");
        } else {
            SharedPreferences.Editor editor = appSettings.edit();
            editor.putBoolean("licencia", true);
            editor.commit();
            startIntent(this, SplashActivity.class, true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * When finish is true, NEW_TASK with CLEAR_TASK removes every activity in the current task, so
     * Back cannot return here. The intent it started is returned.
     */
    private Intent startIntent(Activity from, Class to, boolean finish) {
        Intent intent = new Intent(from, to);

        if (finish) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        from.startActivity(intent);

        return intent;
    }
}
