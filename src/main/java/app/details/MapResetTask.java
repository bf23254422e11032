/*
 * Updates a DetailsFragment's map or details views, with the branch chosen by action: 0 turns on
 * the map's my-location layer, and any other value clears route and elevation results. It touches
 * views and the map, so it runs on the UI thread; detailsLocCheck posts action 0 through
 * runOnUiThread only after a fine or coarse location permission is granted.
 */
package app.details;

import android.view.View;
import android.widget.TextView;

import com.ni.trions.R;

public final class MapResetTask implements Runnable {

    public final int action;
    public final DetailsFragment fragment;


    public MapResetTask(DetailsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (action) {
            // Action 0 needs a non-null map.
            case 0:
                // The Maps API throws SecurityException here without location permission, which is
                // why this action is posted only after a grant.
                fragment.map.setMyLocationEnabled(true);
                break;
            // Any other action clears the route and elevation results. Loading indicators are
            // shown only with location permission, matching detailsLocCheck, which hides them
            // without it.
            default:
                ((TextView)fragment.activity.findViewById(R.id.details_tv_elevation_neg)).setText("");
                ((TextView)fragment.activity.findViewById(R.id.details_tv_elevation_pos)).setText("");
                fragment.activity.findViewById(R.id.details_loading_distance).setVisibility(fragment.activity.hasLocationPermission() ? View.VISIBLE : View.GONE);
                fragment.activity.findViewById(R.id.details_loading_elevation).setVisibility(fragment.activity.hasLocationPermission() ? View.VISIBLE : View.GONE);
                fragment.activity.findViewById(R.id.details_image_infinite).setVisibility(View.GONE);
                ((TextView)fragment.activity.findViewById(R.id.details_tv_duration)).setText("");
                ((TextView)fragment.activity.findViewById(R.id.details_tv_dist_path)).setText("");
                fragment.activity.findViewById(R.id.details_image_elevation).setVisibility(View.GONE);
                // Hidden until a new route arrives, when DetailsActionTask case 1 sets the
                // duration icon visible again.
                fragment.activity.findViewById(R.id.details_image_duration).setVisibility(View.GONE);
                break;
        }
    }
}
