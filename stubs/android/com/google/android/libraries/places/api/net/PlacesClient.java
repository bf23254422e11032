// Stands in for the Places SDK's com.google.android.libraries.places.api.net.PlacesClient: asks the
// replacement server (string resource places_api_url) on a background thread and completes the task
// on the main looper; failures complete it with an ApiException.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * This stub makes PlacesClient a concrete class that Places.createClient builds, whereas the SDK's
 * PlacesClient is an interface.
 */
public final class PlacesClient {
    private final Context context;

    public PlacesClient(Context context) {
        this.context = context;
    }

    /**
     * This stub fills only ID, ADDRESS and LAT_LNG, so a requested NAME never comes back, unlike
     * the SDK, which returns every field asked for. A requested field that is missing from the
     * JSON fails the task with status 13.
     */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        List<Place.Field> fields = request.placeFields;
        return get("/details?place_id=" + URLEncoder.encode(request.placeId, StandardCharsets.UTF_8), json ->
                new FetchPlaceResponse(new Place(
                        fields.contains(Place.Field.ID) ? json.getString("id") : null,
                        fields.contains(Place.Field.ADDRESS) ? json.getString("address") : null,
                        fields.contains(Place.Field.LAT_LNG)
                                ? new LatLng(json.getDouble("lat"), json.getDouble("lng")) : null)));
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request) {
        return get("/autocomplete?input=" + URLEncoder.encode(request.query, StandardCharsets.UTF_8), json -> {
            JSONArray array = json.getJSONArray("predictions");
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject prediction = array.getJSONObject(i);
                predictions.add(new AutocompletePrediction(prediction.getString("place_id"),
                        prediction.getString("primary"), prediction.getString("secondary"),
                        prediction.getString("description")));
            }
            return new FindAutocompletePredictionsResponse(predictions);
        });
    }

    private interface Reader<T> {
        T read(JSONObject json) throws JSONException;
    }

    private <T> Task<T> get(String path, Reader<T> reader) {
        String baseUrl = context.getString(context.getResources()
                .getIdentifier("places_api_url", "string", context.getPackageName()));
        Task<T> task = new Task<>();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                try {
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new ApiException(new Status(13, "HTTP " + code, null));
                    }
                    try (InputStream in = connection.getInputStream()) {
                        T value = reader.read(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                        mainHandler.post(() -> task.setResult(value));
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (ApiException e) {
                mainHandler.post(() -> task.setException(e));
            } catch (IOException | JSONException e) {
                // NETWORK_ERROR (7) or ERROR (13)
                int code = e instanceof IOException ? 7 : 13;
                mainHandler.post(() -> task.setException(new ApiException(new Status(code, e.toString(), null))));
            }
        });
        thread.setDaemon(true);
        thread.start();
        return task;
    }
}
