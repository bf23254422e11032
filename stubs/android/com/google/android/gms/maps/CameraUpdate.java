// Stand-in for the Google Maps SDK's CameraUpdate: a change the map applies to its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {
    /** Computes the new camera from the current one. */
    public final UnaryOperator<CameraPosition> a;

    CameraUpdate(final UnaryOperator<CameraPosition> update) {
        this.a = update;
    }
}
