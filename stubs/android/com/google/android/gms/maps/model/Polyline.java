// Stand-in for the Google Maps SDK's Polyline: a line on the map, draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> onMap;
    private final PolylineOptions options;

    /** Puts a line made from the options on the map whose line list is given. */
    public Polyline(final PolylineOptions options, final List<Polyline> onMap) {
        this.onMap = onMap;
        this.options = options;
        onMap.add(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }

    /** Removes the line from the map. */
    public void remove() {
        onMap.remove(this);
    }
}
