// Stand-in for the Google Maps SDK's OnMapReadyCallback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    /** The map is ready to use. */
    void i(GoogleMap googleMap);
}
