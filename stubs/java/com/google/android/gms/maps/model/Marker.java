/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves: it keeps the
 * markers and the camera as data and lists the markers instead of drawing a map.
 */
package com.google.android.gms.maps.model;

public class Marker {
    private final MarkerOptions mOptions;
    private final Runnable mOnChange;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options, Runnable onChange) {
        mOptions = options;
        mOnChange = onChange;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public BitmapDescriptor getIcon() {
        return mOptions.getIcon();
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
        mOnChange.run();
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }
}
