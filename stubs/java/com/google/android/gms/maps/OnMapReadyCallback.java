// Stand-in for Google Maps OnMapReadyCallback (the served maps are AndroidX-only): only the members this app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
