// Stand-in for the Google Maps SDK's MapView: an empty view that hands out its GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is no saved map state to restore. */
    public final void onCreate(final Bundle savedInstanceState) {
    }

    /** The map reaches the callback on the main thread. */
    public final void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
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
