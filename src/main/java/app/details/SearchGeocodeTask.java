/*
 * Sends a geocoding request for a typed address, running on a scheduled executor. When the network
 * is available, it builds the request URL from string resources, the app's metadata key and the
 * device locale. It then queues a ServerTask on the activity's request queue with ControllerHolder
 * kind 4 as the callback, and shuts the executor down.
 */
package app.details;

import android.util.Log;

import com.ni.trions.R;

import app.tasks.ServerTask;
import app.tasks.TaskExecutor;
import actions.ControllerHolder;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public final class SearchGeocodeTask implements Runnable {
    public final MapFragment mapFragment;
    public final String address;
    public final ScheduledExecutorService executor;

    public SearchGeocodeTask(MapFragment mapFragment, String address, ScheduledExecutorService executor) {
        this.mapFragment = mapFragment;
        this.address = address;
        this.executor = executor;
    }

    @Override
    public void run() {
        String address = this.address;
        ExecutorService executor = this.executor;
        try {
            // Without a network nothing is sent and the executor is not shut down, so a repeating
            // schedule tries again on its next run.
            if (this.mapFragment.activity.isNetworkAvailable()) {
                String base = this.mapFragment.getString(R.string.google_apis_geocode_address_url);
                // URLEncoder produces form encoding, so "Main St 5" becomes "Main+St+5"; the
                // default locale supplies the language code, such as "fr", and the country filter,
                // such as "FR".
                String addressEncoded = URLEncoder.encode(address, "UTF-8");
                String api = this.mapFragment.getString(R.string.google_api_key_keyword);
                String apiKey = this.mapFragment.activity.getMetadataString("google_maps_API_key");
                String language = this.mapFragment.getString(R.string.google_api_language);
                String languageCode = Locale.getDefault().getLanguage();
                String components = this.mapFragment.getString(R.string.google_api_components);
                String countryKeyword = this.mapFragment.getString(R.string.google_api_country);
                String url = base + addressEncoded + '&' + api + apiKey + '&' + language + languageCode + '&'
                        + components + countryKeyword + Locale.getDefault().getCountry();

                // Each request takes the next loadCount value, so successive searches are numbered
                // 1, 2, 3 and so on, and that number is passed to the ServerTask.
                int count = ++this.mapFragment.loadCount;
                TaskExecutor requestQueue = this.mapFragment.activity.requestQueue;
                ServerTask task = new ServerTask(count, url);
                requestQueue.execute(task, new ControllerHolder(4, this.mapFragment));
                executor.shutdown();
            }
        } catch (Exception e) {
            Log.e("TRIONS_MAP", "getPositionAsync: error " + e.getMessage() + " , " + e.getLocalizedMessage(), e);
        }
    }
}
