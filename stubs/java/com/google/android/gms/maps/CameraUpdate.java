/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves: it keeps the
 * markers and the camera as data and lists the markers instead of drawing a map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }
}
