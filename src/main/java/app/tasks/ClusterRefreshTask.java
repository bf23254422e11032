/*
 * Works out which stored entries lie inside the given map bounds and pushes them to the cluster
 * manager only when that set differs from the markers currently shown. The markers set is shared
 * with the caller and updated in place, so after a refresh it mirrors what was handed to the
 * cluster manager.
 */
package app.tasks;

import androidx.collection.ArraySet;

import app.places.EntryRegistry;
import app.places.GeolocatedDbEntry;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Set;
import java.util.concurrent.Callable;

public final class ClusterRefreshTask implements Callable {

    public final EntryRegistry store;
    public final Set<GeolocatedDbEntry> markers;
    public final ClusterManager<GeolocatedDbEntry> clusterManager;
    public final LatLngBounds bounds;


    public ClusterRefreshTask(EntryRegistry store, ArraySet dbEntries,
                              ClusterManager clusterManager, LatLngBounds bounds) {
        this.store = store;
        this.markers = dbEntries;
        this.clusterManager = clusterManager;
        this.bounds = bounds;
    }

    @Override
    public Object call() {
        Set<GeolocatedDbEntry> visible = new ArraySet<>();
        for (GeolocatedDbEntry entry : store.getAllEntries()) {
            LatLng coordinates = entry.position;
            if (this.bounds.contains(coordinates)) {
                visible.add(entry);
            }
        }
        // Set equality ignores order, so a pan that keeps the same entries in view leaves the
        // cluster manager untouched.
        if (visible.equals(this.markers)) {
            return null;
        }
        this.clusterManager.clearItems();
        this.clusterManager.addItems(visible);
        this.markers.clear();
        this.markers.addAll(visible);
        return null;
    }
}
