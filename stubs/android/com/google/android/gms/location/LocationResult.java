// Stands in for Google Play services' com.google.android.gms.location.LocationResult.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    /** Oldest first. */
    private final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /** The newest location, or null when there is none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
