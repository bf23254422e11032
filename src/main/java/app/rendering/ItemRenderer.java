/*
 * Decides the icon of each single marker the cluster manager draws; the activity's getMarkerIcon
 * picks it from the entry and from whether the map fragment has it selected.
 */
package app.rendering;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.ni.trions.activity.BaseActivity;

import app.details.MapFragment;
import app.places.GeolocatedDbEntry;

/**
 * Draws each entry's marker with the activity's icon for its source and selection state.
 */
public final class ItemRenderer extends DefaultClusterRenderer<GeolocatedDbEntry> {
    public final BaseActivity activity;

    public ItemRenderer(BaseActivity activity, GoogleMap map, ClusterManager<GeolocatedDbEntry> clusterManager) {
        super(activity, map, clusterManager);
        this.activity = activity;
    }

    @Override
    protected void onBeforeClusterItemRendered(GeolocatedDbEntry entry, MarkerOptions markerOptions) {
        // The default options are set first, so the icon call after it overrides any icon they
        // hold. Without a map fragment the entry is drawn unselected; selection is tested with
        // equals.
        super.onBeforeClusterItemRendered(entry, markerOptions);
        MapFragment fragment = activity.getMapFragment();
        markerOptions.icon(activity.getMarkerIcon(entry, fragment != null && entry.equals(fragment.selectedItem)));
    }
}
