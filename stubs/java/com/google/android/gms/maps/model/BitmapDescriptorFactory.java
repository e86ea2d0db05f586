// Stand-in for Google Maps BitmapDescriptorFactory (the served maps are AndroidX-only): only the members this app calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
