// Stand-in for the Google Maps SDK's StreetViewPanoramaLocation: where the shown panorama is.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLocation {
    /** Position of the panorama. */
    public final LatLng position;

    public StreetViewPanoramaLocation(final LatLng position) {
        this.position = position;
    }
}
