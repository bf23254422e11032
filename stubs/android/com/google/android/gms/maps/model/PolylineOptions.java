// Stand-in for the Google Maps SDK's PolylineOptions: the points and look of a new polyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    /** Width in pixels. */
    public float l = 10.0F;
    /** ARGB colour. */
    public int m = 0xff000000;
    /** Z-index. */
    public float n;
    /** Geodesic. */
    public boolean p;
    public final List<LatLng> points = new ArrayList<>();

    /** Adds the points at the end of the line. */
    public PolylineOptions F(final Iterable<LatLng> points) {
        for (final LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }
}
