// Part of the Maps SDK stand-in: the lifecycle calls that the host forwards to MapView and
// StreetViewPanoramaView.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The stand-in views draw nothing and hold no resources, so there is nothing to start, stop or save. */
abstract class ForwardedLifecycleView extends FrameLayout {
    ForwardedLifecycleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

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
