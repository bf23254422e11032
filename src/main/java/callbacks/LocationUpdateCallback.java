/*
 * Copies the most recent fix from each location result into the activity's lastLocation; a null
 * result or null fix is logged and leaves the previous value in place, so readers keep seeing the
 * older location.
 */
package callbacks;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.ni.trions.activity.BaseActivity;

/**
 * Callback for location updates.
 */
public final class LocationUpdateCallback extends LocationCallback {
    public final BaseActivity activity;

    public LocationUpdateCallback(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Stores the last location of the result in the activity.
     */
    @Override
    public void onLocationResult(LocationResult result) {
        if (result == null) {
            Log.e("TRIONS_BASE", "No location result");
            return;
        }
        Location location = result.getLastLocation();
        if (location == null) {
            Log.e("TRIONS_BASE", "No last location");
            return;
        }
        activity.lastLocation = location;
    }
}
