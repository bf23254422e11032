// Stand-in for the Maps SDK utility library's MarkerManager: marker collections and their event routing.
package com.google.maps.android.collections;

import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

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
        map.o(this);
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
        return collection != null && collection.e != null && collection.e.onMarkerClick(marker);
    }

    @Override
    public void onMarkerDragStart(final Marker marker) {
        final Collection collection = holding(marker);
        if (collection != null && collection.f != null) {
            collection.f.onMarkerDragStart(marker);
        }
    }

    @Override
    public void onMarkerDrag(final Marker marker) {
        final Collection collection = holding(marker);
        if (collection != null && collection.f != null) {
            collection.f.onMarkerDrag(marker);
        }
    }

    @Override
    public void onMarkerDragEnd(final Marker marker) {
        final Collection collection = holding(marker);
        if (collection != null && collection.f != null) {
            collection.f.onMarkerDragEnd(marker);
        }
    }

    /** Markers put on the map together, with their click (e) and drag (f) listeners. */
    public class Collection {
        private final Set<Marker> markers = new LinkedHashSet<>();
        public GoogleMap.OnMarkerClickListener e;
        public GoogleMap.OnMarkerDragListener f;

        public Marker addMarker(final MarkerOptions options) {
            final Marker marker;
            try {
                marker = new Marker(map.a.D2(options));
            } catch (final RemoteException ex) {
                throw new RuntimeRemoteException(ex);
            }
            markers.add(marker);
            return marker;
        }

        public void remove(final Marker marker) {
            if (markers.remove(marker)) {
                removeFromMap(marker);
            }
        }

        /** clear. */
        public void b() {
            for (final Marker marker : markers) {
                removeFromMap(marker);
            }
            markers.clear();
        }

        private void removeFromMap(final Marker marker) {
            try {
                marker.a.k();
            } catch (final RemoteException ex) {
                throw new RuntimeRemoteException(ex);
            }
        }
    }
}
