/*
 * Shows one remote image: createInstance stores the path in the arguments, and onCreateView builds
 * a DistantImageView that loads it.
 */
package fr.obderia.eloshop.subdetailfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.obderia.eloshop.views.DistantImageView;

public class DetailImage extends SubDetail {

    /**
     * Argument key shared by createInstance and onCreateView.
     */
    public static final String IMAGE_PATH = "image_path";

    public static DetailImage createInstance(String imagePath) {
        Bundle b = new Bundle();
        b.putString(IMAGE_PATH, imagePath);
        DetailImage fragment = new DetailImage();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new view is built each time, so the image is requested again whenever the view is
        // recreated.
        DistantImageView distantImageView = new DistantImageView(inflater.getContext());
        distantImageView.setImage(getArguments().getString(IMAGE_PATH));
        return distantImageView;
    }
}
