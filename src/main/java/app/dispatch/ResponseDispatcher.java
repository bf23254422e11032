/*
 * Routes a finished ServerTask to a detail fragment, with kind deciding how fragment is cast. Kind
 * 2 feeds the body to DetailsFragment.parseElevation when listStep still matches the index. Any
 * other kind fills the map's search field from a reverse-geocoding answer whose index is checked
 * against retryCount.
 */
package app.dispatch;

import android.util.Log;
import android.view.View;

import com.ni.trions.R;
import com.ni.trions.autocomplete.DelayAutoCompleteTextView;

import app.details.BaseDetailFragment;
import app.details.DetailsFragment;
import app.details.MapFragment;
import app.tasks.ServerTask;
import app.tasks.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kind 2 handles an elevation response of the details screen, kind 3 a reverse-geocoded address
 * of the map screen. A response whose index is not the latest request id is dropped.
 */
public final class ResponseDispatcher implements TaskExecutor.TaskCallback {
    public final int kind;
    public final BaseDetailFragment fragment;

    public ResponseDispatcher(int kind, BaseDetailFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object value) {
        ServerTask.TaskResult result = (ServerTask.TaskResult) value;
        switch (kind) {
            case 2:
                DetailsFragment detailsFragment = (DetailsFragment) fragment;
                // A null view means the fragment's layout is gone, so the elevation answer is
                // ignored.
                if (detailsFragment.getView() != null && detailsFragment.listStep == result.index) {
                    detailsFragment.parseElevation(result.body);
                }
                break;
            default:
                MapFragment mapFragment = (MapFragment) fragment;
                if (mapFragment.retryCount != result.index) {
                    return;
                }
                // The spinner is hidden before parsing, so it goes away even when the body can't
                // be parsed.
                DelayAutoCompleteTextView textView = mapFragment.getAutoCompleteView();
                if (textView != null) {
                    textView.loadingIndicator.setVisibility(View.GONE);
                }
                // An empty results array or a missing formatted-address key throws JSONException.
                // The log is then the only effect, and pendingText and the field text keep their
                // old values.
                try {
                    // The first result's address is shown and kept for a click on the location
                    // marker.
                    String address = new JSONObject(result.body).getJSONArray(mapFragment.getString(R.string.google_apis_results))
                            .getJSONObject(0).getString(mapFragment.getString(R.string.google_apis_formatted_address));
                    mapFragment.pendingText = address;
                    if (textView != null) {
                        textView.setTextWithoutDropDown(address);
                    }
                } catch (JSONException e) {
                    Log.e("TRIONS_MAP", "askAddress parsing error: " + e.getMessage(), e);
                }
                break;
        }
    }
}
