/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves: it keeps the
 * markers and the camera as data and lists the markers instead of drawing a map.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mMapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }
}
