package com.pritelio.turismo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.pritelio.turismo.BuildConfig;

/**
 * Image loading with Glide. Remote images are file names under BuildConfig.BACKEND_S3.
 */
public class ImageUtils {

    public static void setImage(Context context, int drawableRes, ImageView imageView) {
        Glide.with(context).load(drawableRes).into(imageView);
    }

    public static void setImage(Context context, int drawableRes, ImageView imageView, int width, int height) {
        Glide.with(context).load(drawableRes).override(width, height).into(imageView);
    }

    /**
     * The drawable, decoded for width x height, becomes the view's background.
     */
    public static void setBackgroundView(Context context, int drawableRes, final View view, int width, int height) {
        Glide.with(context).load(drawableRes).into(new SimpleTarget<GlideDrawable>(width, height) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                view.setBackground(resource);
            }
        });
    }

    public static void setBackgroundToolbar(Context context, int drawableRes, View toolbar, int width, int height) {
        setBackgroundView(context, drawableRes, toolbar, width, height);
    }

    /**
     * Loads the file at width x height.
     */
    public static void loadApp(Context context, String fileName, int placeholder, ImageView imageView, int width, int height, ProgressBar progressBar) {
        request(context, fileName, placeholder, progressBar).override(width, height).into(imageView);
    }

    /**
     * Loads the file at the size of imageView.
     */
    public static void loadApp(Context context, String fileName, int placeholder, ImageView imageView, ProgressBar progressBar) {
        request(context, fileName, placeholder, progressBar).into(imageView);
    }

    /**
     * Loads the file at size x size, with no placeholder.
     */
    public static void loadApp(Context context, String fileName, ImageView imageView, int size, ProgressBar progressBar) {
        request(context, fileName, 0, progressBar).override(size, size).into(imageView);
    }

    /**
     * The category image as a Bitmap into target; nothing reaches it when the load fails.
     */
    public static void setMarker(Context context, String categoryUrl, SimpleTarget<Bitmap> target) {
        Glide.with(context).load(url(categoryUrl)).asBitmap().into(target);
    }

    /**
     * placeholder is used when above 0, also when the load fails. A null or empty file name loads
     * nothing and fails at once. progressBar, when given, is hidden once the load ends.
     */
    private static DrawableRequestBuilder<String> request(Context context, String fileName, int placeholder, final ProgressBar progressBar) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url(fileName));
        if (placeholder > 0) {
            request = request.placeholder(placeholder);
        }
        if (progressBar != null) {
            request = request.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            });
        }
        return request;
    }

    /**
     * BuildConfig.BACKEND_S3 + fileName, or null for a missing name.
     */
    private static String url(String fileName) {
        return fileName == null || fileName.isEmpty() ? null : BuildConfig.BACKEND_S3 + fileName;
    }
}
