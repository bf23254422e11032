// Stand-in for the Google Maps SDK's PolylineOptions: the points and look of a new polyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    /** Width in pixels. */
    private float width = 10.0F;
    /** ARGB colour. */
    private int color = 0xff000000;
    private float zIndex;
    private boolean geodesic;
    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions width(final float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(final int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions zIndex(final float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions geodesic(final boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    /** Adds the points at the end of the line. */
    public PolylineOptions addAll(final Iterable<LatLng> points) {
        for (final LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }
}
