// Stand-in for the Google Maps SDK's marker delegate (zzaa): holds one marker's state on the map.
package com.google.android.gms.internal.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public final class zzaa {
    private final List<zzaa> onMap;
    public LatLng position;
    public BitmapDescriptor icon;
    public final String title;
    public final boolean draggable;
    public final float zIndex;

    /** Puts a marker made from the options on the map whose marker list is given. */
    public zzaa(final MarkerOptions options, final List<zzaa> onMap) {
        this.onMap = onMap;
        this.position = options.latLng;
        this.icon = options.n;
        this.title = options.title;
        this.draggable = options.q;
        this.zIndex = options.x;
        onMap.add(this);
    }

    /** Removes the marker from the map. */
    public void k() throws RemoteException {
        onMap.remove(this);
    }
}
