/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves: it keeps the
 * markers and the camera as data and lists the markers instead of drawing a map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(new CameraPosition(target, zoom));
    }

    /**
     * Centres on the bounds; the zoom shows a span of the bounds' larger side (padding is ignored).
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = span <= 0 ? 15 : (float) Math.max(0, Math.min(21, Math.log(360 / span) / Math.log(2)));
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), zoom));
    }
}
