// Stand-in for the Google Maps SDK's Marker: a handle on a marker of the map, draws nothing.
package com.google.android.gms.maps.model;

import com.google.android.gms.internal.maps.zzaa;

/** Two handles on the same marker are equal. */
public final class Marker {
    public final zzaa a;

    public Marker(final zzaa delegate) {
        this.a = delegate;
    }

    public LatLng getPosition() {
        return a.position;
    }

    public String getTitle() {
        return a.title;
    }

    public BitmapDescriptor getIcon() {
        return a.icon;
    }

    public void setIcon(final BitmapDescriptor icon) {
        a.icon = icon;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Marker && ((Marker) other).a == a;
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }
}
