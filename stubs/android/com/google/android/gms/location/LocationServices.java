// Stands in for Google Play services' com.google.android.gms.location.LocationServices.
package com.google.android.gms.location;

public final class LocationServices {
    /** The location API's id, read by the code but not used. */
    public static final int a = 0;
}
