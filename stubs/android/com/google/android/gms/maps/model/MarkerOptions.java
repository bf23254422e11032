// Stand-in for the Google Maps SDK's MarkerOptions: what a new marker looks like and where it is.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    /** Icon. */
    public BitmapDescriptor n;
    /** Draggable. */
    public boolean q;
    /** Z-index. */
    public float x;
    public LatLng latLng;
    public String title;
    public String snippet;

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
}
