// Stand-in for the Google Maps SDK's MapView: an empty view that hands out its GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

public class MapView extends ForwardedLifecycleView {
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
}
