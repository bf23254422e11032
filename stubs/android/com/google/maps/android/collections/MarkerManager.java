// Stand-in for the Maps SDK utility library's MarkerManager: marker collections and their event routing.
package com.google.maps.android.collections;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Passes each marker event of the map to the listener of the collection that holds the marker.
 * The app hands the map's click, info-window and adapter hooks to this manager; the drag hook is
 * taken here, as the library does.
 */
public class MarkerManager implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter {
    private final GoogleMap map;
    private final List<Collection> collections = new ArrayList<>();
    private Collection appCollection;

    public MarkerManager(final GoogleMap map) {
        this.map = map;
        map.setOnMarkerDragListener(this);
    }

    public Collection newCollection() {
        final Collection collection = new Collection();
        collections.add(collection);
        return collection;
    }

    /** newCollection under the app's id (the id argument was dropped). */
    public Collection p() {
        appCollection = newCollection();
        return appCollection;
    }

    /** getCollection of the app's id (the id argument was dropped). */
    public Collection o() {
        return appCollection;
    }

    private Collection holding(final Marker marker) {
        for (final Collection collection : collections) {
            if (collection.markers.contains(marker)) {
                return collection;
            }
        }
        return null;
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        final Collection collection = holding(marker);
        return collection != null && collection.markerClickListener != null && collection.markerClickListener.onMarkerClick(marker);
    }

    @Override
    public void onMarkerDragStart(final Marker marker) {
        final Collection collection = holding(marker);
        if (collection != null && collection.markerDragListener != null) {
            collection.markerDragListener.onMarkerDragStart(marker);
        }
    }

    @Override
    public void onMarkerDrag(final Marker marker) {
        final Collection collection = holding(marker);
        if (collection != null && collection.markerDragListener != null) {
            collection.markerDragListener.onMarkerDrag(marker);
        }
    }

    @Override
    public void onMarkerDragEnd(final Marker marker) {
        final Collection collection = holding(marker);
        if (collection != null && collection.markerDragListener != null) {
            collection.markerDragListener.onMarkerDragEnd(marker);
        }
    }

    /** Markers put on the map together, with their click and drag listeners. */
    public class Collection {
        private final Set<Marker> markers = new LinkedHashSet<>();
        private GoogleMap.OnMarkerClickListener markerClickListener;
        private GoogleMap.OnMarkerDragListener markerDragListener;

        public void setOnMarkerClickListener(final GoogleMap.OnMarkerClickListener listener) {
            markerClickListener = listener;
        }

        public void setOnMarkerDragListener(final GoogleMap.OnMarkerDragListener listener) {
            markerDragListener = listener;
        }

        public Marker addMarker(final MarkerOptions options) {
            final Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        public void remove(final Marker marker) {
            if (markers.remove(marker)) {
                marker.remove();
            }
        }

        public void clear() {
            for (final Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
    }
}
