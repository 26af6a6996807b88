/*
 * Abstract activity base that asks for location permission and reports the outcome to subclasses
 * through two abstract hooks. requestPermissionAccessLocation acts only when neither coarse nor
 * fine location is held. If a rationale is due, it shows a snackbar on the anchor view whose
 * action starts the system request; otherwise it requests directly. onRequestPermissionsResult
 * clears the in-progress flag and calls the granted or denied hook based on the first result.
 * Subclasses should set the snack anchor before requesting, or the rationale path shows nothing.
 */
package com.pritelio.turismo.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.pritelio.turismo.R;

/**
 * Proveerá funciones comunes para el acceso a la Ubicacion
 */
public abstract class AppBaseAccessLocationActivity extends BaseActivity {
    /**
     * Passed with both permission requests and matched in onRequestPermissionsResult; results for
     * other codes call neither hook.
     */
    private static final int REQUEST_CODE_ACCESS_LOCATION = 1;
    /**
     * Stops repeated calls on the direct path from stacking system dialogs; reset when any
     * permission result arrives.
     */
    private boolean isRequestingPermissions = false;
    private Snackbar snackbar;
    private View snackAnchor;

    public View getSnackAnchor() {
        return snackAnchor;
    }

    public void setSnackAnchor(View snackAnchor) {
        this.snackAnchor = snackAnchor;
    }

    protected abstract void onAccessLocationPermissionGranted();

    protected abstract void onAccessLocationPermissionDenied();

    public void requestPermissionAccessLocation(){
        int permissionFineLocationCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCoarseLocationCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Holding either permission makes this method a no-op, and neither hook is called.
        if (permissionFineLocationCheck != PackageManager.PERMISSION_GRANTED && permissionCoarseLocationCheck != PackageManager.PERMISSION_GRANTED) { //si no los tenemos ...
            //Compruebo si he solicitado aceptar el permiso, algunos carteles para explicar por que quiero acceder a la ubicacion deberían ser mostrados.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ) {
                // Without an anchor the rationale branch does nothing, so neither hook runs.
                if(snackAnchor != null) {
                    snackbar = Snackbar.make(snackAnchor, R.string.para_conocer_los_locales_mas_cercanos, Snackbar.LENGTH_LONG);
                    snackbar.setAction(R.string.request, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This request does not set isRequestingPermissions; the flag only
                            // guards the direct branch below.
                            ActivityCompat.requestPermissions(AppBaseAccessLocationActivity.this,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_CODE_ACCESS_LOCATION);
                        }
                    });
                    snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
                    snackbar.show();
                }
            } else { // si no, lo solicito, con el mensaje que le sale al usuario
                if(!isRequestingPermissions){
                    isRequestingPermissions = true;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_CODE_ACCESS_LOCATION);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        isRequestingPermissions = false;
        switch (requestCode) {
            case REQUEST_CODE_ACCESS_LOCATION:
                // grantResults[0] is coarse location, the first entry of the requested array; an
                // empty array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.onAccessLocationPermissionGranted();
                } else {
                    this.onAccessLocationPermissionDenied();
                }
                break;
        }
    }
}
