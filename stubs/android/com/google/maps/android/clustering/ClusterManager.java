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

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {
    public final MarkerManager k;
    /** Item markers. */
    public final MarkerManager.Collection l;
    /** Cluster markers. */
    public final MarkerManager.Collection m;
    /** The items and how they group. */
    public final ScreenBasedAlgorithmAdapter<T> n = new ScreenBasedAlgorithmAdapter<>();
    public DefaultClusterRenderer<T> o;
    public OnClusterItemClickListener<T> t;
    public OnClusterClickListener<T> u;
    private final GoogleMap map;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ClusterManager(final Context context, final GoogleMap map) {
        this.map = map;
        k = new MarkerManager(map);
        m = k.newCollection();
        l = k.newCollection();
        o = new DefaultClusterRenderer<>(context, map, this);
        o.h();
    }

    /** Groups the items at the camera's zoom and has the renderer show them, on the main thread. */
    public void cluster() {
        mainHandler.post(() -> o.onClustersChanged(n.getClusters(map.getCameraPosition().zoom)));
    }

    /** onMarkerClick. */
    @Override
    public boolean c(final Marker marker) {
        return k.c(marker);
    }

    /** onCameraIdle: the groups depend on the zoom, so they are made again. */
    @Override
    public void w() {
        cluster();
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        void g(Cluster<T> cluster);
    }

    /** The app's implementation takes any ClusterItem. */
    public interface OnClusterItemClickListener<T extends ClusterItem> {
        void f(ClusterItem item);
    }
}
