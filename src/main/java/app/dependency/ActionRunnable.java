package app.dependency;

import com.google.android.gms.maps.model.Marker;

import app.details.MapFragment;
import app.places.GeolocatedDbEntry;

/**
 * UI Runnable of the map screen. Kind 1 (the only one used) redraws the marker of the argument
 * entry with the icon of its current selection state; an entry without a marker of its own (in a
 * cluster, or before the map is ready) is left alone.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        MapFragment fragment = (MapFragment) target;
        GeolocatedDbEntry entry = (GeolocatedDbEntry) argument;
        if (fragment.clusterManager == null) {
            return;
        }
        Marker marker = fragment.clusterManager.getRenderer().getMarker(entry);
        if (marker != null) {
            marker.setIcon(fragment.activity.getMarkerIcon(entry, entry == fragment.selectedItem));
        }
    }
}
