// Stand-in for the Maps SDK utility library's ClusterManager: holds the items and has them shown as markers.
package com.google.maps.android.clustering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.ScreenBasedAlgorithmAdapter;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.collections.MarkerManager;

import java.util.Collection;

public class ClusterManager<T extends ClusterItem> {
    private final MarkerManager markerManager;
    private final MarkerManager.Collection markers;
    private final MarkerManager.Collection clusterMarkers;
    /** The items and how they group. */
    private final ScreenBasedAlgorithmAdapter<T> algorithm = new ScreenBasedAlgorithmAdapter<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> clusterItemClickListener;
    private OnClusterClickListener<T> clusterClickListener;
    private final GoogleMap map;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ClusterManager(final Context context, final GoogleMap map) {
        this.map = map;
        markerManager = new MarkerManager(map);
        clusterMarkers = markerManager.newCollection();
        markers = markerManager.newCollection();
        renderer = new DefaultClusterRenderer<>(context, map, this);
        renderer.onAdd();
    }

    public MarkerManager getMarkerManager() {
        return markerManager;
    }

    /** The markers of items shown on their own. */
    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public ScreenBasedAlgorithmAdapter<T> getAlgorithm() {
        return algorithm;
    }

    public DefaultClusterRenderer<T> getRenderer() {
        return renderer;
    }

    /** Hands the markers and the click listeners over to the new renderer, then clusters again. */
    public void setRenderer(final DefaultClusterRenderer<T> newRenderer) {
        renderer.setOnClusterClickListener(null);
        renderer.setOnClusterItemClickListener(null);
        clusterMarkers.clear();
        markers.clear();
        renderer.onRemove();
        renderer = newRenderer;
        renderer.onAdd();
        renderer.setOnClusterClickListener(clusterClickListener);
        renderer.setOnClusterItemClickListener(clusterItemClickListener);
        cluster();
    }

    public void setOnClusterClickListener(final OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
        renderer.setOnClusterClickListener(listener);
    }

    public void setOnClusterItemClickListener(final OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
        renderer.setOnClusterItemClickListener(listener);
    }

    public void clearItems() {
        algorithm.lock();
        try {
            algorithm.clearItems();
        } finally {
            algorithm.unlock();
        }
    }

    public boolean addItems(final Collection<T> items) {
        algorithm.lock();
        try {
            return algorithm.addItems(items);
        } finally {
            algorithm.unlock();
        }
    }

    /** Groups the items at the camera's zoom and has the renderer show them, on the main thread. */
    public void cluster() {
        mainHandler.post(() -> renderer.onClustersChanged(algorithm.getClusters(map.getCameraPosition().zoom)));
    }

    public boolean onMarkerClick(final Marker marker) {
        return markerManager.onMarkerClick(marker);
    }

    /** The groups depend on the zoom, so they are made again. */
    public void onCameraIdle() {
        cluster();
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        void onClusterClick(Cluster<T> cluster);
    }

    /** The app's implementation takes any ClusterItem. */
    public interface OnClusterItemClickListener<T extends ClusterItem> {
        void onClusterItemClick(ClusterItem item);
    }
}
