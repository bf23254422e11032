/*
 * Picks a destination entry for the activity. One path takes the entry nearest the last known
 * location by straight-line distance. The other takes the entry with the lowest stored price among
 * the pairs collected in markerPrices. It also builds a directions request URL from string
 * resources and a manifest metadata key. The cancelled flag is set from outside by
 * CancelDismissListener, and activeDialog is dismissed once the cheapest entry is chosen.
 */
package app.manager;

import android.app.Dialog;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import java.util.Iterator;

import app.places.EntryRegistry;
import app.places.GeolocatedDbEntry;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

public final class ClosestMarkerManager {
    public static ClosestMarkerManager instance;
    public final EntryRegistry dataSource;
    public final BaseActivity activity;
    /**
     * Each value pairs an entry with a price that may be null; findCheapestMarker reads the pairs
     * by position, not by key.
     */
    public final SparseArray<Pair<GeolocatedDbEntry, Double>> markerPrices = new SparseArray<>();
    public boolean cancelled = false;
    public AlertDialog activeDialog;
    public int lookupCount = 0;
    public int closestIndex;

    public ClosestMarkerManager(BaseActivity activity, EntryRegistry dataSource) {
        this.activity = activity;
        this.dataSource = dataSource;
    }

    public final GeolocatedDbEntry findClosestLocation() {
        Location location = this.activity.lastLocation;
        // Without a fix there is nothing to measure from, so the miss is logged and null is
        // returned.
        if (location == null) {
            Log.e("TRIONS_CLOSEST_MANAGER", "getFlyingClosest: null last location");
            return null;
        } else {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            EntryRegistry savedInfoManager = this.dataSource;
            GeolocatedDbEntry savedInfo = null;
            if (!savedInfoManager.isEmpty()) {

                Iterator iterator = savedInfoManager.getAllEntries().iterator();

                if (iterator.hasNext()) {
                    // The first entry is the initial candidate
                    savedInfo = (GeolocatedDbEntry) iterator.next();
                    // A single result array is reused; distanceBetween writes the distance in
                    // metres into index 0 on each call.
                    float[] distance = new float[1];
                    LatLng position = savedInfo.position;
                    Location.distanceBetween(lat, lng, position.latitude, position.longitude, distance);
                    float bestDistanceFromClient = distance[0];

                    while (iterator.hasNext()) {
                        GeolocatedDbEntry nextClosest = (GeolocatedDbEntry) iterator.next();

                        LatLng nextPosition = nextClosest.position;
                        Location.distanceBetween(lat, lng, nextPosition.latitude, nextPosition.longitude, distance);
                        float candidateDistance = distance[0];
                        // Strict less-than keeps the earlier entry on a tie, so with distances
                        // 120, 80, 80 the second entry is chosen.
                        if (candidateDistance < bestDistanceFromClient) {
                            bestDistanceFromClient = candidateDistance;
                            savedInfo = nextClosest;
                        }
                    }
                }

                return savedInfo;
            } else {
                return null;
            }
        }
    }

    /**
     * Concatenates resource fragments in a fixed order: base URL, key keyword and key, then avoid,
     * mode, origin and destination, each after '&'. Coordinates use Double's default text form, so
     * 48.5 and 2.25 become "48.5,2.25". Nothing is URL-encoded, so mode must already be safe for a
     * query string.
     */
    public static String buildDirectionsUrl(BaseActivity activity, String mode, double originLat, double originLng, double destLat, double destLng) {
        String baseUrl = activity.getString(R.string.google_apis_directions_url);
        String keyword = activity.getString(R.string.google_api_key_keyword);
        String apiKey = activity.getMetadataString("google_maps_API_key");
        String avoidStr = activity.getString(R.string.google_apis_avoid);
        String avoid = activity.getString(R.string.google_apis_highways);
        String modeStr = activity.getString(R.string.google_apis_mode);
        String originStr = activity.getString(R.string.google_apis_origin);
        String destStr = activity.getString(R.string.google_apis_destination);

        return baseUrl + keyword + apiKey + "&" + avoidStr + avoid + "&" + modeStr + mode + "&" + originStr + originLat + "," + originLng + "&" + destStr + destLat + "," + destLng;
    }

    public final GeolocatedDbEntry findCheapestMarker() {
        SparseArray<Pair<GeolocatedDbEntry, Double>> prices = this.markerPrices;

        // valueAt(0) throws when markerPrices is empty, so at least one pair must be stored first;
        // the first pair seeds the result even if its price is null.
        Pair<GeolocatedDbEntry, Double> current = prices.valueAt(0);
        GeolocatedDbEntry closest = current.first;
        Double cheapest = current.second;

        for (int i = 1; i < prices.size(); ++i) {
            Pair<GeolocatedDbEntry, Double> pair = prices.valueAt(i);
            Double value = pair.second;

            // Null prices are skipped, and a null starting price is replaced by the first non-null
            // one. For prices null, 3.2, 2.9 the third entry wins, and on a tie the earlier entry
            // is kept.
            if (value != null && (cheapest == null || value < cheapest)) {
                cheapest = pair.second;
                closest = pair.first;
            }
        }

        // The dialog is dismissed only if it exists and is showing; the chosen entry is returned
        // either way.
        Dialog dialog = activeDialog;
        if (dialog != null && dialog.isShowing()) {
            activeDialog.dismiss();
        }
        return closest;
    }
}
