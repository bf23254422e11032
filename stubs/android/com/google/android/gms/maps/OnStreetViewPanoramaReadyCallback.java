// Stand-in for the Google Maps SDK's OnStreetViewPanoramaReadyCallback.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    /** The panorama is ready to use. */
    void q(StreetViewPanorama panorama);
}
