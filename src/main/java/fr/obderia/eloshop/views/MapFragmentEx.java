/*
 * Wraps the Google Maps support fragment so callers learn when the map is ready, and so the camera
 * position survives the view being destroyed and created again. onCreateView registers the
 * fragment as a one-shot camera-change listener and restores any camera position saved by
 * onDestroyView. The first camera change removes that listener, sets the initialized flag and
 * notifies the OnMapReadyListener. isInitialized combines that flag with a laid-out, non-empty
 * view, and setUniquePin replaces everything on the map with a single marker.
 */
package fr.obderia.eloshop.views;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapFragmentEx extends SupportMapFragment implements GoogleMap.OnCameraChangeListener {

    // Protected constants
    protected static final String TAG = "ExMapFragment";

    // Private attributs
    private CameraPosition mSavedCamPos = null;
    /**
     * Set by the first camera-change callback after a view is created and reset in onDestroyView;
     * read through isInitialized.
     */
    private boolean mIsInitialized = false;

    // Listener
    public interface OnMapReadyListener { public void onMapReady(); }
    private OnMapReadyListener onMapReadyListener;

    public static MapFragmentEx newInstance() {
        return new MapFragmentEx();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Get OnMapReadyListener
     * @return OnMapReadyListener
     */
    public OnMapReadyListener getOnMapReadyListener() {
        return onMapReadyListener;
    }

    /**
     * Set OnMapReadyListener
     * @param onMapReadyListener
     */
    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        this.onMapReadyListener = onMapReadyListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Make the map transparent on APIs before Jelly Bean
        if (android.os.Build.VERSION.SDK_INT  < android.os.Build.VERSION_CODES.JELLY_BEAN)
            setMapTransparent((ViewGroup)v);

        // Init
        if (getMap() != null) {
            // Registered once the parent has built the map view, so the next camera change marks
            // the map ready.
            getMap().setOnCameraChangeListener(this);
            if (mSavedCamPos != null) {
                getMap().moveCamera(CameraUpdateFactory.newCameraPosition(mSavedCamPos));
                // Cleared so the position is applied only once.
                mSavedCamPos = null;
            }
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // get camera pos, so we can save it for the next initialisation
        if (getMap() != null)
            mSavedCamPos = getMap().getCameraPosition();

        // The next view must see its own camera change before isInitialized can report true again.
        mIsInitialized = false;
        super.onDestroyView();
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (getMap() != null) {
            // Unregisters at once, so the flag is set and the listener notified a single time per
            // view creation.
            getMap().setOnCameraChangeListener(null);
            mIsInitialized = true;
            if (onMapReadyListener != null) onMapReadyListener.onMapReady();
        }
    }

    /**
     * Make the map's SurfaceView background transparent
     * @param viewGroup
     */
    private void setMapTransparent(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();

        // Depth-first walk: nested groups are searched before later siblings.
        for ( int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof ViewGroup)
                setMapTransparent((ViewGroup) child);
            else if (child instanceof SurfaceView) {
                child.setBackgroundColor(Color.TRANSPARENT);
                // The return ends only the current group's loop; when the SurfaceView sits in a
                // nested group, the enclosing calls keep scanning their remaining children.
                return;
            }
        }
    }

    /**
     * Set Single Marker on The map
     * @param markerOptions
     */
    public void setUniquePin(MarkerOptions markerOptions) {
        if (getMap() != null) {
            // clear removes all existing markers and shapes, so only the marker added below
            // remains.
            getMap().clear();
            // Centers on the marker's position at zoom level 15. The whole call does nothing while
            // the map is not available.
            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(markerOptions.getPosition(),15));
            getMap().addMarker(markerOptions).showInfoWindow();
        }
    }

    /**
     * Return if the map is initialized
     * @return is initialized
     */
    public boolean isInitialized() {
        // A true result needs the camera-change callback since the last view creation and a
        // laid-out view; before layout, width and height are 0.
        return mIsInitialized && getView() != null && getView().getHeight() > 0 && getView().getWidth() > 0;
    }
}
