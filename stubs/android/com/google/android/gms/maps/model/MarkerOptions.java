// Stand-in for the Google Maps SDK's MarkerOptions: what a new marker looks like and where it is.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    BitmapDescriptor icon;
    boolean draggable;
    float zIndex;
    LatLng latLng;
    String title;
    String snippet;

    /**
     * A null position is stored as given here, unlike the SDK, which throws
     * IllegalArgumentException.
     */
    public MarkerOptions position(final LatLng position) {
        this.latLng = position;
        return this;
    }

    public MarkerOptions title(final String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(final String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(final BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(final boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions zIndex(final float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
