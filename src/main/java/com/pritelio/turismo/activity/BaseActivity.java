/*
 * Base for the app's activities: it wraps the context with Calligraphy, builds the toolbar (using
 * custom title TextViews when the layout has them), and keeps at most one progress dialog open. It
 * also shows simple alerts, writes the app version into a TextView, and sends a stop action to
 * PlayerService. Concrete subclasses must implement the two connectivity callbacks.
 */
package com.pritelio.turismo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.pritelio.turismo.R;
import com.pritelio.turismo.player.PlayerService;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Clase Base, que cuenta con elementos comunes a toda actividad de la aplicacion.
 */
public abstract class BaseActivity extends AppCompatActivity {

	private static final String TAG = "com.pritelio.turismo.activity.BaseActivity";

	private AppBarLayout appBarLayout;
	private Toolbar toolbar;


	private ProgressDialog progressDialog;

	/**
	 * The wrap must happen here because the base context is attached before onCreate, and later
	 * view inflation goes through it.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	
	public AppBarLayout getAppBarLayout(){
		return this.appBarLayout;
	}
	public void setAppBarLayout(AppBarLayout appBarLayout){
		this.appBarLayout = appBarLayout;
	}
	/**
	 * Looks up R.id.appBarLayout, so it must be called after the layout is set; it stores null if
	 * the id is absent.
	 */
	public void setAppBarLayout(){
		this.appBarLayout = ((AppBarLayout)findViewById(R.id.appBarLayout));
	}
	
	public Toolbar getToolbar() {
		return this.toolbar;	
	}

	public void setToolbar(Toolbar toolbar){
		this.toolbar = toolbar;
	}

	/**
	 * The layout must contain R.id.toolbar. If the toolbar holds tvToolbar, the title goes there
	 * and the action bar title is blanked so it is not shown twice; otherwise the standard title
	 * is used.
	 */
	public void setMyToolbar(String myTitle, @DrawableRes int iconId){
		this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		setSupportActionBar(this.toolbar);
		getSupportActionBar().setHomeButtonEnabled(false); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(iconId);
		TextView tvToolbar = (TextView)this.toolbar.findViewById(R.id.tvToolbar);
		
		if(tvToolbar!=null){
			tvToolbar.setText(myTitle);
			getSupportActionBar().setTitle("");
		}else{
			getSupportActionBar().setTitle(myTitle);
		}

	}
	
	public void setMyToolbar(String myTitle){
		this.setMyToolbar(myTitle,R.drawable.ic_back_toolbar);
	}

	/**
	 * Uses the menu icon as the home indicator and, unlike setMyToolbar, leaves the
	 * home-button-enabled and show-home flags untouched.
	 */
	public void setMyToolbarMain(String myTitle){
		this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		setSupportActionBar(this.toolbar);
		getSupportActionBar().setTitle(myTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_my_menu);
		TextView tvToolbar = (TextView)this.toolbar.findViewById(R.id.tvToolbar);
		
		if(tvToolbar!=null){
			tvToolbar.setText(myTitle);
			getSupportActionBar().setTitle("");
		}else{
			getSupportActionBar().setTitle(myTitle);
		}

	}

	public void setMyToolbar(String titleHeader,String titleDetail){
		this.setMyToolbar(titleHeader,titleDetail, R.drawable.ic_back_toolbar);
	}

	/**
	 * The two-line layout is used only when both TextViews exist; otherwise titleDetail becomes
	 * the plain title and titleHeader is dropped.
	 */
	public void setMyToolbar(String titleHeader,String titleDetail, @DrawableRes int iconId){
		this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		setSupportActionBar(this.toolbar);
		getSupportActionBar().setHomeButtonEnabled(false); 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(iconId);
		TextView tvToolbarHeader = (TextView)this.toolbar.findViewById(R.id.tvToolbarHeader);
		TextView tvToolbarDetail = (TextView)this.toolbar.findViewById(R.id.tvToolbar);
		
		if(tvToolbarHeader!=null && tvToolbarDetail!=null){
			tvToolbarHeader.setText(titleHeader);
			tvToolbarDetail.setText(titleDetail);
			getSupportActionBar().setTitle("");
		}else{
			getSupportActionBar().setTitle(titleDetail);
		}

	}


	/**
	 * Dismisses any earlier dialog first, so only one is referenced at a time. It is not
	 * cancelable and stays open until dismissProgress.
	 */
	public void showProgress(@StringRes int message) {
		dismissProgress();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(message));
		progressDialog.show();
	}

	public void showProgress() {
		showProgress(R.string.please_wait);
	}

	/**
	 * Safe to call repeatedly; clearing the field makes later calls no-ops.
	 */
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showAlert(@StringRes int message) {
		new AlertDialog.Builder(this,R.style.AppAlertDialogStyle)
			.setMessage(message)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();

							}
						}).show();
	}

	/**
	 * mutate() gives this item its own drawable state, so the color filter does not tint other
	 * users of the same icon.
	 */
	private void tintIconTo(MenuItem item, @ColorRes int color) {
		if (item != null) {
			Drawable drawable = item.getIcon();
			drawable.mutate()
					.setColorFilter(getResources().getColor(color),
							PorterDuff.Mode.SRC_IN);
			item.setIcon(drawable);
		}
	}
	
	/**
	 * If the package lookup fails, the stack trace is printed and the TextView keeps its previous
	 * text.
	 */
	public void setVersion(Context context, TextView tv){
		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			tv.setText(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		
	}

	/**
	 * Delivers the "action_stop" action through startService; PlayerService decides what it does
	 * with it.
	 */
	public void closePlayerService(){
		Intent intent = new Intent(this, PlayerService.class);
		intent.setAction("action_stop");
		startService(intent);
	}


	/**
	 * Every concrete subclass must implement both connectivity callbacks.
	 */
	public abstract void onConnectedOrConnecting();
	public abstract void onNoConnection();
}
