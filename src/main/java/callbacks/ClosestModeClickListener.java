/*
 * Handles a click on the closest-place control in one of two ways, chosen by the mode field. Mode
 * 0 treats the target as a BaseActivity and asks the location settings client to check its
 * location request, passing the outcome to LocationPermissionListener. Any other mode treats the
 * target as a MapFragment. With saved closest mode 4 it jumps straight to the entry that
 * ClosestMarkerManager finds. Otherwise it shows the manager's progress dialog, keeps the three
 * entries nearest in a straight line to the last known location, and queues one directions request
 * per kept entry, each answered through ActivityCallback to the shared manager instance.
 */
package callbacks;

import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;


import app.details.MapFragment;
import app.details.ActivityCallback;
import app.manager.ClosestMarkerManager;
import app.places.GeolocatedDbEntry;
import app.tasks.ServerTask;
import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

public final class ClosestModeClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: 0 runs the settings check and any other value runs the map
     * search; target must then be a BaseActivity or a MapFragment to match.
     */
    public final int mode;
    public final Object target;

    public ClosestModeClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // This reads the field; the local mode declared below shadows it for the rest of the
        // method.
        switch (mode) {
            case 0:
                var activity = (BaseActivity) target;
                var locationSettings = new LocationSettingsRequest.Builder();
                locationSettings.addLocationRequest(activity.locationRequest);
                locationSettings.setAlwaysShow(true);
                SettingsClient locationClient = LocationServices.getSettingsClient(activity);
                var settingsRequest = locationSettings.build();
                // The check completes asynchronously, and the listener receives the finished task.
                locationClient.checkLocationSettings(settingsRequest).addOnCompleteListener(new LocationPermissionListener(activity));
                // Returning here keeps mode 0 away from the MapFragment cast below, which would
                // throw ClassCastException on a BaseActivity.
                return;
        }
        var mapFragment = (MapFragment) target;
        // From here on the saved preference chooses the search kind: 4 is a straight-line jump,
        // while 1 to 3 are travel modes sent to the directions request.
        int mode = mapFragment.activity.getIntPreference(R.string.saved_closest_mode);
        if (mode == 4) {
            // Needs no network or dialog; a null result leaves the selection and camera untouched,
            // and a found entry is centred at zoom 15.
            var foundEntry = ClosestMarkerManager.instance.findClosestLocation();
            if (foundEntry != null) {
                mapFragment.setSelectedItem(foundEntry);
                mapFragment.refreshCameraPosition(foundEntry.position, 15.0f, null);
            }
        } else {
            var manager = ClosestMarkerManager.instance;
            // Resets the manager's index before a new search; markerPrices is cleared further
            // down.
            manager.closestIndex = 0;
            var dataSource = manager.dataSource;
            // An empty data source, no network or no last location each end the click silently,
            // before any dialog is shown.
            if (!dataSource.isEmpty()) {
                var linkedContext = manager.activity;
                if (linkedContext.isNetworkAvailable()) {
                    var location = linkedContext.lastLocation;
                    if (location != null) {
                        manager.cancelled = false;

                        // Prepare dialog header widget
                        var progressView = linkedContext.getLayoutInflater().inflate(R.layout.progress_title_custom,
                                (ViewGroup) linkedContext.findViewById(R.id.progress_title_custom_container));
                        var progressTitle = (TextView) progressView.findViewById(R.id.progress_title_text);
                        progressTitle.setText(linkedContext.getString(R.string.mapview_closest));
                        // Reads the same preference as mode; an unknown value is logged and keeps
                        // the generic ic_closest icon.
                        int closestMode = linkedContext.getIntPreference(R.string.saved_closest_mode);
                        int iconResource = R.drawable.ic_closest;
                        switch (closestMode) {
                            case 2:
                                iconResource = R.drawable.resized_bicycling;
                                break;
                            case 1:
                                iconResource = R.drawable.resized_walking;
                                break;
                            case 3:
                                iconResource = R.drawable.resized_driving;
                                break;
                            case 4:
                                iconResource = R.drawable.resized_ic_arrow_right_alt;
                                break;
                            default:
                                Log.e("TRIONS_CLOSEST_MANAGER", "Unknown saved closest mode: " + closestMode);
                        }
                        progressTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(iconResource, 0, 0, 0);
                        // The dialog belongs to the manager, so its title is replaced on every
                        // click before it is shown.
                        manager.activeDialog.setCustomTitle(progressView);
                        manager.activeDialog.show();

                        var latitude = location.getLatitude();
                        var longitude = location.getLongitude();

                        // Keep the three entries closest to the user in straight-line distance
                        var sortedEntries = new ArrayMap<GeolocatedDbEntry, Float>();
                        // Location.distanceBetween writes the distance in metres into
                        // entryResults[0]; at most three entries are kept in sortedEntries.
                        for (var entry : dataSource.getAllEntries()) {
                            var entryResults = new float[1];
                            Location.distanceBetween(latitude, longitude,
                                    entry.position.latitude, entry.position.longitude, entryResults);
                            var distance = entryResults[0];
                            // The first three entries go in unconditionally; after that a new
                            // entry only displaces a kept one that is farther away.
                            if (sortedEntries.size() >= 3) {
                                // Replace the farthest kept entry if this one is closer
                                GeolocatedDbEntry farthestEntry = null;
                                // Starting at the new distance means only farther kept entries
                                // qualify. With kept 100, 250 and 400 and a new 300, 400 is
                                // removed and 300 is added; a new 500 finds nothing and is
                                // skipped.
                                float farthestDistance = distance;
                                for (var iterator = sortedEntries.entrySet().iterator(); iterator.hasNext();) {
                                    var keptEntry = iterator.next();
                                    if (keptEntry.getValue() > farthestDistance) {
                                        farthestEntry = keptEntry.getKey();
                                        farthestDistance = keptEntry.getValue();
                                    }
                                }
                                // Null when no kept entry is farther; an exact tie also keeps the
                                // old entry.
                                if (farthestEntry == null) {
                                    continue;
                                }
                                sortedEntries.remove(farthestEntry);
                            }
                            sortedEntries.put(entry, distance);
                        }

                        // Request directions from the user's location to each kept entry
                        int lookupCount = 0;
                        manager.markerPrices.clear();
                        for (var entry : sortedEntries.keySet()) {
                            int requestId = ++manager.lookupCount;
                            // Double.MAX_VALUE is the starting value stored for each entry before
                            // its request is queued.
                            manager.markerPrices.put(lookupCount, new Pair<>(entry, Double.MAX_VALUE));
                            try {
                                String transportMode = null;
                                // Mode 4 was handled above, so only 1 to 3 are expected here; any
                                // other value is logged and transportMode stays null.
                                switch (mode) {
                                    case 2:
                                        transportMode = linkedContext.getString(R.string.google_apis_bicycling);
                                        break;
                                    case 1:
                                        transportMode = linkedContext.getString(R.string.google_apis_walking);
                                        break;
                                    case 3:
                                        transportMode = linkedContext.getString(R.string.google_apis_driving);
                                        break;
                                    default:
                                        Log.e("TRIONS_CLOSEST_MANAGER", "Unknown travel mode: " + mode);
                                }
                                var url = ClosestMarkerManager.buildDirectionsUrl(linkedContext,
                                        transportMode, latitude, longitude,
                                        entry.position.latitude, entry.position.longitude);
                                var request = new ServerTask(lookupCount, requestId, url);
                                // ActivityCallback in mode 2 gets the manager to handle the
                                // response.
                                linkedContext.requestQueue.execute(request, new ActivityCallback(2, manager));
                            } catch (Exception error) {
                                Log.e("TRIONS_CLOSEST_MANAGER", "error direction" + error.getMessage() + " , "
                                        + error.getLocalizedMessage(), error);
                            }
                            // Advanced after the try, so the indices stay 0, 1 and 2 even when a
                            // request failed.
                            lookupCount++;
                        }
                    }
                }
            }
        }
    }
}
