// Stand-in for the Maps SDK utility library's clustering algorithm (ScreenBasedAlgorithmAdapter).
package com.google.maps.android.clustering.algo;

import static com.google.android.gms.maps.Projection.worldX;
import static com.google.android.gms.maps.Projection.worldY;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds the items and groups them by distance on screen: each cluster starts at a remaining item
 * and takes every remaining item within a 100-pixel square around it at the given zoom. Writers
 * hold {@link #lock()} until {@link #unlock()}.
 */
public final class ScreenBasedAlgorithmAdapter<T extends ClusterItem> {
    private static final double CLUSTER_PIXELS = 100.0;

    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final Set<T> items = new LinkedHashSet<>();

    public void clearItems() {
        items.clear();
    }

    public boolean addItems(final Collection<T> newItems) {
        return items.addAll(newItems);
    }

    public void lock() {
        lock.writeLock().lock();
    }

    public void unlock() {
        lock.writeLock().unlock();
    }

    public List<Cluster<T>> getClusters(final float zoom) {
        final double half = CLUSTER_PIXELS / 2.0 / (256.0 * Math.pow(2.0, Math.floor(zoom)));
        final List<Cluster<T>> clusters = new ArrayList<>();
        lock.readLock().lock();
        try {
            List<T> left = new ArrayList<>(items);
            while (!left.isEmpty()) {
                final T first = left.get(0);
                final double x = worldX(first.getPosition().longitude);
                final double y = worldY(first.getPosition().latitude);
                final List<T> members = new ArrayList<>();
                final List<T> rest = new ArrayList<>();
                for (final T item : left) {
                    final boolean near = Math.abs(worldX(item.getPosition().longitude) - x) <= half
                            && Math.abs(worldY(item.getPosition().latitude) - y) <= half;
                    (near ? members : rest).add(item);
                }
                clusters.add(new Cluster<>(first.getPosition(), members));
                left = rest;
            }
        } finally {
            lock.readLock().unlock();
        }
        return clusters;
    }
}
