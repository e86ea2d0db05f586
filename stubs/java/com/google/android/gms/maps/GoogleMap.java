// Stand-in for Google Maps GoogleMap (the served maps are AndroidX-only): only the members this app calls. No map is drawn: each marker is a row (icon, title, snippet) in the fragment's view, and tapping the row is tapping the marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final LinearLayout view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener onMarkerClickListener;
    private boolean myLocationEnabled;

    GoogleMap(LinearLayout view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        markers.add(marker);
        TextView row = new TextView(view.getContext());
        row.setText(options.getTitle() + "\n" + options.getSnippet());
        if (options.getIcon() != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().getResourceId(), 0, 0, 0);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        view.addView(row);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        this.camera = update;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    /** With the my-location layer on, the phone's last known position (GPS, else network); null before any fix. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }
}
