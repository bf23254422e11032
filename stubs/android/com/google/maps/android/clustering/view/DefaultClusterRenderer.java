// Stand-in for the Maps SDK utility library's DefaultClusterRenderer: shows clusters and items as markers.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A cluster of fewer than four items is shown as one marker per item, made from the options that
 * onBeforeClusterItemRendered sets up; a bigger one as one marker titled with its size. An item's
 * marker stays while the item is shown on its own.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private static final int MIN_CLUSTER_SIZE = 4;
    /** Azure. */
    private static final float CLUSTER_HUE = 210.0F;

    private final ClusterManager<T> clusterManager;
    private final Map<T, Marker> itemMarkers = new HashMap<>();
    private final Map<Marker, T> markerItems = new HashMap<>();
    private final Map<Marker, Cluster<T>> clusterMarkers = new HashMap<>();
    private ClusterManager.OnClusterClickListener<T> clusterClickListener;
    private ClusterManager.OnClusterItemClickListener<T> itemClickListener;

    public DefaultClusterRenderer(final Context context, final GoogleMap map, final ClusterManager<T> clusterManager) {
        this.clusterManager = clusterManager;
    }

    /** Sets up the options of an item's marker; by default its title and snippet. */
    protected void onBeforeClusterItemRendered(final T item, final MarkerOptions markerOptions) {
        markerOptions.title(item.getTitle()).snippet(item.getSnippet());
    }

    /** The marker of an item shown on its own, else null. */
    public Marker getMarker(final T item) {
        return itemMarkers.get(item);
    }

    public void onClustersChanged(final Collection<Cluster<T>> clusters) {
        clusterManager.getClusterMarkerCollection().clear();
        clusterMarkers.clear();
        final Set<T> shown = new HashSet<>();
        for (final Cluster<T> cluster : clusters) {
            if (cluster.getSize() < MIN_CLUSTER_SIZE) {
                for (final T item : cluster.getItems()) {
                    shown.add(item);
                    Marker marker = itemMarkers.get(item);
                    if (marker == null) {
                        final MarkerOptions options = new MarkerOptions().position(item.getPosition());
                        onBeforeClusterItemRendered(item, options);
                        marker = clusterManager.getMarkerCollection().addMarker(options);
                        itemMarkers.put(item, marker);
                    }
                    markerItems.put(marker, item);
                }
            } else {
                final MarkerOptions options = new MarkerOptions().position(cluster.getPosition())
                        .title(String.valueOf(cluster.getSize())).icon(BitmapDescriptorFactory.defaultMarker(CLUSTER_HUE));
                clusterMarkers.put(clusterManager.getClusterMarkerCollection().addMarker(options), cluster);
            }
        }
        final Iterator<Map.Entry<T, Marker>> iterator = itemMarkers.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<T, Marker> entry = iterator.next();
            if (!shown.contains(entry.getKey())) {
                clusterManager.getMarkerCollection().remove(entry.getValue());
                markerItems.remove(entry.getValue());
                iterator.remove();
            }
        }
    }

    public void setOnClusterClickListener(final ClusterManager.OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(final ClusterManager.OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    /** Takes the clicks on the manager's item and cluster markers. */
    public void onAdd() {
        clusterManager.getMarkerCollection().setOnMarkerClickListener(marker -> {
            final T item = markerItems.get(marker);
            if (itemClickListener == null || item == null) {
                return false;
            }
            itemClickListener.onClusterItemClick(item);
            return true;
        });
        clusterManager.getClusterMarkerCollection().setOnMarkerClickListener(marker -> {
            final Cluster<T> cluster = clusterMarkers.get(marker);
            if (clusterClickListener == null || cluster == null) {
                return false;
            }
            clusterClickListener.onClusterClick(cluster);
            return true;
        });
    }

    public void onRemove() {
        clusterManager.getMarkerCollection().setOnMarkerClickListener(null);
        clusterManager.getClusterMarkerCollection().setOnMarkerClickListener(null);
    }

    /**
     * Passes an info-window long click on an item marker to the item info-window long-click
     * listener; this app sets none, so nothing is called.
     */
    public static void j(final DefaultClusterRenderer<?> renderer, final Marker marker) {
    }
}
