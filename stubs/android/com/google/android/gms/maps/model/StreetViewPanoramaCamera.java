// Stand-in for the Google Maps SDK's StreetViewPanoramaCamera: where a panorama looks.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaCamera {
    /** Zoom. */
    public final float k;
    /** Tilt in degrees. */
    public final float l;
    /** Bearing in degrees. */
    public final float m;

    public StreetViewPanoramaCamera(final float zoom, final float tilt, final float bearing) {
        this.k = zoom;
        this.l = tilt;
        this.m = bearing;
    }

    public static final class Builder {
        /** Bearing. */
        public float a;
        /** Tilt. */
        public float b;
        /** Zoom. */
        public float c;
    }
}
