/*
 * Full-screen zoomable viewer that loads BuildConfig.BACKEND_S3 plus the static image path through
 * Picasso and shows a progress bar until the load succeeds or fails. The image field must be set
 * before this activity starts, since onCreate reads it once. On failure the error drawable is
 * shown and any bitmap this target already received is freed.
 */
package com.pritelio.turismo.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.pritelio.turismo.BuildConfig;
import com.pritelio.turismo.R;
import com.pritelio.turismo.util.TouchImageView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class Detail_Image extends Activity {
    public static String image;
    private TouchImageView imageView;
    private ProgressBar pd;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail__image);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        imageView = (TouchImageView) findViewById(R.id.ivImage);
        // Zoom is limited to between the fitted size (1x) and 10x.
        imageView.setMinZoom(1.0f);
        imageView.setMaxZoom(10.0f);
        pd = (ProgressBar) findViewById(R.id.progressBar);
        imageView.setImageDrawable(null);
        Target picassoTarget = new Target() {
            Bitmap mBitmap;
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                mBitmap = bitmap;
                imageView.setImageBitmap(bitmap);
                pd.setVisibility(View.GONE);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                imageView.setImageDrawable(errorDrawable);
                recycle();
                Log.e("piccasso", "Sin datos");
                pd.setVisibility(View.GONE);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            private void recycle() {
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                    mBitmap = null;
                    System.gc();
                }
            }
        };
        // Picasso keeps Target objects by weak reference, so the tag holds this one strongly and
        // stops it from being collected before the load ends.
        imageView.setTag(picassoTarget);
        // NO_CACHE makes Picasso skip reading the HTTP disk cache, so each opening fetches the
        // image again.
        Picasso.with(this).load(BuildConfig.BACKEND_S3 + image).networkPolicy(NetworkPolicy.NO_CACHE).into(picassoTarget);
    }
}
