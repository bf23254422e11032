// Stands in for Google Play services' com.google.android.gms.location.LocationResult.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    /** getLocations(), oldest first. */
    public final List<Location> k;

    public LocationResult(List<Location> locations) {
        this.k = locations;
    }
}
