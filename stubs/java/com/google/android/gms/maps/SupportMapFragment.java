/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which no registry serves: it keeps the
 * markers and the camera as data and lists the markers instead of drawing a map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

/**
 * Its view lists the map's markers (icon and title); tapping a row taps that marker.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;
    private LinearLayout mRows;

    /**
     * The map exists once the fragment's view does.
     */
    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ScrollView view = new ScrollView(inflater.getContext());
        view.setBackgroundColor(0xFFE8F5E9);
        mRows = new LinearLayout(inflater.getContext());
        mRows.setOrientation(LinearLayout.VERTICAL);
        view.addView(mRows);
        final GoogleMap map = new GoogleMap(new Runnable() {
            @Override
            public void run() {
                showMarkers();
            }
        });
        mMap = map;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!map.mLaidOut && view.getWidth() > 0 && view.getHeight() > 0) {
                    map.mLaidOut = true;
                    map.reportCameraChange();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap = null;
        mRows = null;
    }

    private void showMarkers() {
        if (mRows == null || mMap == null) return;
        mRows.removeAllViews();
        int p = (int) (10 * getResources().getDisplayMetrics().density);
        for (final Marker marker : mMap.getMarkers()) {
            LinearLayout row = new LinearLayout(mRows.getContext());
            row.setPadding(p, p, p, p);
            ImageView icon = new ImageView(mRows.getContext());
            // A marker without an icon gets an empty ImageView here, whereas the real map draws
            // its default pin.
            if (marker.getIcon() != null) icon.setImageResource(marker.getIcon().getResourceId());
            row.addView(icon);
            TextView title = new TextView(mRows.getContext());
            title.setPadding(p, 0, p, 0);
            title.setTextColor(0xFF212121);
            // An open info window shows only as brackets around the title, whereas the real map
            // draws a popup above the marker.
            title.setText(marker.isInfoWindowShown() ? "[" + marker.getTitle() + "]" : marker.getTitle());
            row.addView(title);
            final GoogleMap map = mMap;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.tap(marker);
                }
            });
            mRows.addView(row);
        }
    }
}
