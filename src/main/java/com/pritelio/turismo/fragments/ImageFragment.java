/*
 * Displays one image from a list of image attributes, sized to the screen. newInstance packs the
 * list and the index into the argument Bundle. onCreate reads them back along with the display
 * dimensions, and onCreateView hands the chosen item's data string to ImageUtils.loadApp with a
 * placeholder and a progress bar. onCreate must run before onCreateView, because the view relies
 * on context, listImages, position and point being set there.
 */
package com.pritelio.turismo.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pritelio.turismo.R;
import com.pritelio.turismo.dto.InfoAttribute;
import com.pritelio.turismo.util.ImageUtils;
import com.pritelio.turismo.util.UtilsApp;

import java.util.ArrayList;

/**
 * Shows one image of a list of image attributes. Use the
 * {@link ImageFragment#newInstance} factory method to create an
 * instance of this fragment.
 */
public class ImageFragment extends Fragment {
    public static String TAG = "ImageFragment";
    private static String LIST = "list";
    private static String POSITION = "position";
    private Point point;
    private Context context;
    private int position;
    private ArrayList<InfoAttribute> listImages;

    /**
     * The list goes into the Bundle as a Serializable. position must index into it, so for example
     * 2 shows the third image.
     */
    public static ImageFragment newInstance(ArrayList<InfoAttribute> listImages, int position) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putSerializable(LIST, listImages);
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework uses this empty constructor when it recreates the fragment; all state comes
     * from the arguments instead.
     */
    public ImageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Arguments are required; without them listImages stays null and position stays 0.
        if (getArguments() != null) {
            listImages = (ArrayList<InfoAttribute>) getArguments().getSerializable(LIST);
            position = getArguments().getInt(POSITION,0);
        }
        // The screen width and height, in point.x and point.y, become the target size for loading
        // the image.
        point = UtilsApp.getDimensDisplay(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so no layout params from container are
        // applied to root.
        View root = LayoutInflater.from(context).inflate(R.layout.fragment_images, null);
        ImageView ivIcon = (ImageView) root.findViewById(R.id.ivIcon);
        ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.ivIconProgress);
        ImageUtils.loadApp(context, listImages.get(position).getData(), R.drawable.place_holder_image, ivIcon, point.x, point.y, progressBar);
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
