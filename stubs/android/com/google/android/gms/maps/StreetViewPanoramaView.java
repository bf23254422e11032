// Stand-in for the Google Maps SDK's StreetViewPanoramaView: an empty view that hands out its panorama.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class StreetViewPanoramaView extends FrameLayout {
    private final StreetViewPanorama panorama = new StreetViewPanorama();

    public StreetViewPanoramaView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is no saved panorama state to restore. */
    public final void onCreate(final Bundle savedInstanceState) {
    }

    /** The panorama reaches the callback on the main thread. */
    public final void getStreetViewPanoramaAsync(final OnStreetViewPanoramaReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onStreetViewPanoramaReady(panorama));
    }

    // The view draws nothing and holds no resources, so there is nothing to start, stop or save.
    public final void onStart() {
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onStop() {
    }

    public final void onDestroy() {
    }

    public final void onLowMemory() {
    }

    public final void onSaveInstanceState(final Bundle outState) {
    }
}
