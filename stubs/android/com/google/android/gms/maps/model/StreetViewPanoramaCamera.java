// Stand-in for the Google Maps SDK's StreetViewPanoramaCamera: where a panorama looks.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaCamera {
    public final float zoom;
    /** Tilt in degrees. */
    public final float tilt;
    /** Bearing in degrees. */
    public final float bearing;

    public StreetViewPanoramaCamera(final float zoom, final float tilt, final float bearing) {
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {
        public float bearing;
        public float tilt;
        public float zoom;

        public StreetViewPanoramaCamera build() {
            return new StreetViewPanoramaCamera(zoom, tilt, bearing);
        }
    }
}
