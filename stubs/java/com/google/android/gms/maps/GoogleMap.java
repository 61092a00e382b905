/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves: it keeps the
 * markers and the camera as data and lists the markers instead of drawing a map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private final Runnable mOnChange;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    boolean mLaidOut = false;

    GoogleMap(Runnable onChange) {
        mOnChange = onChange;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mOnChange);
        mMarkers.add(marker);
        mOnChange.run();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mOnChange.run();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /**
     * Like a real map, a camera change is reported once the map's view is laid out.
     */
    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.mPosition;
        if (mLaidOut) reportCameraChange();
    }

    void reportCameraChange() {
        if (mOnCameraChangeListener != null) mOnCameraChangeListener.onCameraChange(mCameraPosition);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /**
     * A tap on a marker opens its info window, then reports the tap on that window.
     */
    void tap(Marker marker) {
        marker.showInfoWindow();
        if (mOnInfoWindowClickListener != null) mOnInfoWindowClickListener.onInfoWindowClick(marker);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }
}
