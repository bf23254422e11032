// Stand-in for the Google Maps SDK's BitmapDescriptorFactory: makes marker image descriptors.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    /** The default marker tinted with the given hue (0-360). */
    public static BitmapDescriptor defaultMarker(final float hue) {
        return new BitmapDescriptor(0, hue);
    }

    public static BitmapDescriptor fromResource(final int resourceId) {
        return new BitmapDescriptor(resourceId, 0.0F);
    }
}
