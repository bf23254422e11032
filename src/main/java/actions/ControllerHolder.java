/*
 * Routes a finished ServerTask back to the screen that asked for it. TaskExecutor calls onResult
 * with a TaskResult, and kind decides which fragment type owner is cast to. The result's index is
 * then compared with the id that fragment stored when it queued the request. Only a matching
 * answer reaches parseDirections or showSearchResult.
 */
package actions;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.ni.trions.R;

import app.details.DetailsFragment;
import app.details.MapFragment;
import app.tasks.ServerTask;
import app.tasks.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kind 3 handles the trip leg of the details screen, kind 4 a geocoded search of the map screen.
 * A response whose index is not the latest request id is dropped.
 */
public final class ControllerHolder implements TaskExecutor.TaskCallback {
    public final int kind;
    public final Object owner;

    public ControllerHolder(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onResult(Object value) {
        ServerTask.TaskResult result = (ServerTask.TaskResult) value;
        switch (kind) {
            case 3:
                DetailsFragment detailsFragment = (DetailsFragment) owner;
                // getView() is null once the fragment's view is gone, so a late trip answer is
                // dropped instead of drawn.
                if (detailsFragment.getView() != null && detailsFragment.routeStep == result.index) {
                    detailsFragment.parseDirections(result.body, false);
                }
                break;
            // Any kind other than 3 lands here, so owner must then be a MapFragment or the cast
            // throws ClassCastException.
            default:
                MapFragment mapFragment = (MapFragment) owner;
                if (mapFragment.loadCount != result.index) {
                    return;
                }
                // An empty results array makes getJSONObject(0) throw JSONException, as does a
                // missing geometry, address or place_id; the error is only logged and nothing is
                // shown.
                try {
                    JSONObject first = new JSONObject(result.body).getJSONArray(mapFragment.getString(R.string.google_apis_results)).getJSONObject(0);
                    JSONObject location = first.getJSONObject("geometry").getJSONObject("location");
                    LatLng position = new LatLng(location.getDouble(mapFragment.getString(R.string.google_apis_lat)),
                            location.getDouble(mapFragment.getString(R.string.google_apis_lng)));
                    mapFragment.showSearchResult(position, first.getString(mapFragment.getString(R.string.google_apis_formatted_address)),
                            first.getString("place_id"));
                } catch (JSONException e) {
                    Log.e("TRIONS_MAP", "getPositionAsync parsing error: " + e.getMessage(), e);
                }
                break;
        }
    }
}
