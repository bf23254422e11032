// Stands in for Google Play services' com.google.android.gms.location.LocationRequest (+Builder).
package com.google.android.gms.location;

public final class LocationRequest {
    public final int priority;
    public final long intervalMillis;

    LocationRequest(int priority, long intervalMillis) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
    }

    public static final class Builder {
        /** The priority (zzae's values). */
        public int a;
        /** The update interval in milliseconds. */
        public long c;

        /** build(). */
        public LocationRequest a() {
            return new LocationRequest(a, c);
        }
    }
}
