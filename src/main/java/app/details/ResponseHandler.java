/*
 * Handles server replies for the details screen. A reply is dropped if the fragment's view is gone
 * or its index differs from the fragment's current request counter. Action 0 takes the first
 * formatted address from a geocoding JSON reply, stores it on the entry and shows it. Any other
 * action hands the body to the fragment's elevation parser.
 */
package app.details;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ni.trions.R;

import app.tasks.ServerTask;
import app.tasks.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseHandler implements TaskExecutor.TaskCallback {

    public final int action;
    public final DetailsFragment fragment;

    public ResponseHandler(DetailsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onResult(Object value) {
        ServerTask.TaskResult result;
        switch (action) {
            case 0:
                result = (ServerTask.TaskResult) value;
                // Address replies are matched against markerStep.
                if(fragment.getView() != null && (fragment.markerStep == result.index)) {
                    String response = result.body;
                    String geoAddress;
                    // Reads the formatted-address field of the first element in the results array,
                    // with both key names from string resources. An empty results array throws
                    // JSONException, and the loading indicator stays visible.
                    try { geoAddress = new JSONObject(response).getJSONArray(fragment.getString(R.string.google_apis_results)).getJSONObject(0).getString(fragment.getString(R.string.google_apis_formatted_address));
                        // Only an entry with a key is written through its handler; the in-memory
                        // address is set either way.
                        if(fragment.selectedEntry.key != null) fragment.selectedEntry.handler.updateAddress(fragment.selectedEntry, geoAddress);
                        fragment.selectedEntry.setAddress(geoAddress);
                        fragment.activity.findViewById(R.id.details_loading_address).setVisibility(View.GONE);
                        fragment.activity.findViewById(R.id.details_image_copy).setVisibility(View.VISIBLE);
                        ((TextView) fragment.activity.findViewById(R.id.details_tv_approx_address)).setText(fragment.selectedEntry.address);
                        fragment.activity.findViewById(R.id.details_tv_approx_address).getHeight();
                    } catch (JSONException e) {
                        // A parse failure is only logged.
                        Log.e("TRIONS_DETAILS", "getAddress parsing error: " + e.getMessage(), e);
                    }

                }
                break;
            default:
                // Any action other than 0, such as the 1 used by ElevationRequestTask, takes this
                // branch.
                result = (ServerTask.TaskResult) value;
                // Same staleness rule, using elevationStep.
                if(fragment.getView() != null && (fragment.elevationStep == result.index))
                    fragment.parseElevation(result.body);

                break;
        }
    }
}
