// Stand-in for the Google Maps SDK's Marker: a marker on the map, draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> onMap;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private final boolean draggable;

    /** Puts a marker made from the options on the map whose marker list is given. */
    public Marker(final MarkerOptions options, final List<Marker> onMap) {
        this.onMap = onMap;
        this.position = options.latLng;
        this.icon = options.icon;
        this.title = options.title;
        this.draggable = options.draggable;
        onMap.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(final LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(final BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /** Removes the marker from the map. */
    public void remove() {
        onMap.remove(this);
    }
}
