/*
 * Receives asynchronous results and casts target according to the entry point and kind. An
 * activity result enables the About screen's email action again. A server task result of kind 1
 * feeds directions into DetailsFragment, and any other kind completes one of the closest-marker
 * direction lookups run by ClosestMarkerManager. For the manager, each response counts toward
 * closestIndex, which is capped at 3. A distance and an address are written into markerPrices
 * under the response's tag, and from the third response on the cheapest marker is selected and
 * centred on the map.
 */
package app.details;

import android.app.Dialog;
import android.util.Log;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.util.Pair;

import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import app.manager.ClosestMarkerManager;
import app.places.DbEntry;
import app.places.GeolocatedDbEntry;
import app.tasks.ServerTask;
import app.tasks.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityCallback implements ActivityResultCallback, TaskExecutor.TaskCallback {
    public final int kind;
    /**
     * onActivityResult always casts this to AboutFragment, onResult kind 1 casts it to
     * DetailsFragment, and every other kind casts it to ClosestMarkerManager.
     */
    public final Object target; // AboutFragment, DetailsFragment or ClosestMarkerManager

    public ActivityCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object result) {
        AboutFragment fragment = (AboutFragment) this.target;
        fragment.emailEnabled = true;
    }

    @Override
    public void onResult(Object object) {
        if (kind == 1) {
            DetailsFragment fragment = (DetailsFragment) target;
            ServerTask.TaskResult result = (ServerTask.TaskResult) object;
            // A response is applied only while the fragment still has a view and its index equals
            // requestStep; a response carrying any other index is dropped without parsing.
            if (fragment.getView() != null && fragment.requestStep == result.index.intValue()) {
                fragment.parseDirections(result.body, true);
            }
            return;
        }

        ClosestMarkerManager manager = (ClosestMarkerManager) target;
        ServerTask.TaskResult result = (ServerTask.TaskResult) object;
        int id = result.index;
        String body = result.body;
        Integer code = result.tag;
        // Unboxing a null code would throw NullPointerException. The code also serves as the key
        // into manager.markerPrices.
        int key = code;
        // Counts received responses, error codes included, and stops at 3. The first two responses
        // store their distance and return at the closestIndex check further down, while the third
        // and any later one pick the cheapest marker.
        if (++manager.closestIndex > 3) {
            manager.closestIndex = 3;
        }
        BaseActivity activity = manager.activity;
        // Posted before any validity check, so UiUpdateTask kind 5 runs for every response,
        // including erroneous and stale ones.
        activity.runOnUiThread(new UiUpdateTask(5, manager));
        if (code.intValue() >= 3) {
            Log.e("TRIONS_CLOSEST_MANAGER", "Error REQUEST CODE: " + code);
            return;
        }
        // Stale responses and responses after the search ended are ignored
        if (manager.lookupCount - id > 3 || manager.cancelled) {
            return;
        }
        try {
            GeolocatedDbEntry entry;
            JSONArray routes = new JSONObject(body).getJSONArray(activity.getString(R.string.google_apis_routes));
            // If there is no route, the search ends, the dialog closes and findClosestLocation is
            // used. If that is null, nothing is shown.
            if (routes.length() == 0) {
                manager.cancelled = true;
                Dialog dialog = manager.activeDialog;
                if (dialog != null && dialog.isShowing()) {
                    manager.activeDialog.dismiss();
                }
                entry = manager.findClosestLocation();
                if (entry == null) {
                    return;
                }
            } else {
                JSONObject leg = routes.getJSONObject(0)
                        .getJSONArray(activity.getString(R.string.google_apis_legs))
                        .getJSONObject(0);
                double distance = leg.getJSONObject(activity.getString(R.string.google_apis_distance))
                        .getDouble(activity.getString(R.string.google_apis_value));
                String address = leg.getString(activity.getString(R.string.google_apis_end_address));
                SparseArray entries = manager.markerPrices;
                Object stored = ((Pair) entries.get(key)).first;
                if (stored == null) {
                    Log.e("TRIONS_CLOSEST_MANAGER", "getDirection: Null in Array");
                    Dialog dialog = manager.activeDialog;
                    if (dialog != null && dialog.isShowing()) {
                        manager.activeDialog.dismiss();
                    }
                    return;
                }
                ((GeolocatedDbEntry) stored).setAddress(address);
                ((GeolocatedDbEntry) stored).handler.updateAddress((DbEntry) stored, address);
                entries.remove(key);
                // The pair is rebuilt with the parsed distance as its second value, replacing the
                // previous pair stored under the same code key.
                entries.put(key, new Pair<>((GeolocatedDbEntry) stored, distance));
                if (manager.closestIndex < 3) {
                    return;
                }
                entry = manager.findCheapestMarker();
            }
            // With no map fragment, the chosen entry is neither selected nor shown; otherwise the
            // camera centres on it at zoom level 15.
            if (activity.getMapFragment() != null) {
                activity.getMapFragment().setSelectedItem(entry);
                activity.getMapFragment().refreshCameraPosition(entry.position, 15.0F, null);
            }
        } catch (JSONException e) {
            Log.e("TRIONS_CLOSEST_MANAGER", "getDirection parsing error: " + body, e);
        }
    }
}
