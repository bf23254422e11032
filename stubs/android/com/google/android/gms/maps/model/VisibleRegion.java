// Stand-in for the Google Maps SDK's VisibleRegion: the part of the map the camera shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    /** The smallest bounds that hold the visible region. */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(final LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
