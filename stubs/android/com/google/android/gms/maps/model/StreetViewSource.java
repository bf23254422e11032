// Stand-in for the Google Maps SDK's StreetViewSource: which panoramas a position search may use.
package com.google.android.gms.maps.model;

public final class StreetViewSource {
    /** Any panorama. */
    public static final StreetViewSource m = new StreetViewSource();

    private StreetViewSource() {
    }
}
