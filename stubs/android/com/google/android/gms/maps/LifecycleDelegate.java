// Stand-in for the Google Maps SDK's view lifecycle helper (the `k` of MapView and StreetViewPanoramaView).
package com.google.android.gms.maps;

import android.os.Bundle;

/**
 * Receives the lifecycle calls the host forwards to a map or panorama view. The stand-in views
 * draw nothing and hold no resources, so there is nothing to start, stop or save.
 */
public final class LifecycleDelegate {
    /** onDestroy. */
    public void d() {
    }

    /** onLowMemory. */
    public void g() {
    }

    /** onPause. */
    public void h() {
    }

    /** onResume. */
    public void i() {
    }

    /** onSaveInstanceState. */
    public void j(final Bundle outState) {
    }

    /** onStart. */
    public void k() {
    }

    /** onStop. */
    public void l() {
    }
}
