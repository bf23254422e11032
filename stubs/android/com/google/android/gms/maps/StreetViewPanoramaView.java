// Stand-in for the Google Maps SDK's StreetViewPanoramaView: an empty view that hands out its panorama.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

public class StreetViewPanoramaView extends ForwardedLifecycleView {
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
}
