/*
 * Asks a geocoding service for the address at a map position. When the network is available, it
 * builds the URL from a string resource, the coordinates and an API key from app metadata, and
 * bumps the fragment's retryCount. It clears the search field and shows its loading indicator
 * through MapTextTask action 1. It then queues a ServerTask whose reply goes to ResponseDispatcher
 * action 3, and shuts the executor down.
 */
package app.details;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.ni.trions.R;

import app.dispatch.ResponseDispatcher;
import app.tasks.ServerTask;

import java.util.concurrent.ScheduledExecutorService;

public final class GeocodeTask implements Runnable {

    public final MapFragment fragment;
    public final LatLng position;
    public final ScheduledExecutorService executor;


    public GeocodeTask(MapFragment fragment, LatLng position, ScheduledExecutorService executor) {
        this.fragment = fragment;
        this.position = position;
        this.executor = executor;
    }

    @Override
    public void run() {
        LatLng loc = position;
        ScheduledExecutorService executor = this.executor;
        LatLng defaultPos = MapFragment.DEFAULT_LOCATION;
        // Without network nothing is sent and the executor is left running.
        try { if(fragment.activity.isNetworkAvailable()) {
            String address;
            String addressParams;

            // For 48.85, 2.35 the parameters read "48.85,2.35&", followed by the key keyword and
            // its value.
            addressParams = loc.latitude + "," + loc.longitude + "&";
            address = fragment.getString(R.string.google_apis_geocode_latlng_url) + addressParams + fragment.getString(R.string.google_api_key_keyword) + fragment.activity.getMetadataString("google_maps_API_key");

            // retryCount also serves as the request index given to ServerTask.
            fragment.retryCount++;
            fragment.activity.runOnUiThread(new MapTextTask(fragment, 1));
            fragment.activity.requestQueue.execute(new ServerTask(fragment.retryCount, address), new ResponseDispatcher(3, fragment));
            executor.shutdown();
        } } catch (Exception e) {
            Log.e("TRIONS_MAP", "askAddress error " + e.getMessage() + " , " + e.getLocalizedMessage(), e);
        }
    }
}
