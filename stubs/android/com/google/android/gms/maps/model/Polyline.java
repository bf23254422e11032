// Stand-in for the Google Maps SDK's Polyline: a handle on a line of the map, draws nothing.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    public final Delegate a;

    public Polyline(final Delegate delegate) {
        this.a = delegate;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(a.options.points);
    }

    /** The line's state on the map (the SDK's polyline delegate). */
    public static final class Delegate {
        private final List<Delegate> onMap;
        public final PolylineOptions options;

        /** Puts a line made from the options on the map whose line list is given. */
        public Delegate(final PolylineOptions options, final List<Delegate> onMap) {
            this.onMap = onMap;
            this.options = options;
            onMap.add(this);
        }

        /** Removes the line from the map. */
        public void L0() throws RemoteException {
            onMap.remove(this);
        }
    }
}
