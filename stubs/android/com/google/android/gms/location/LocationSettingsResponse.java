// Stands in for Google Play services' com.google.android.gms.location.LocationSettingsResponse: the
// answer of a satisfied settings check, which the code does not read.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
