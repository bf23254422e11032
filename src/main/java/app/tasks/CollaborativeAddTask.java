/*
 * Posts one new collaborative entry and reports whether the server accepted it. call opens a POST
 * connection carrying the caller's Authorization header and writes the position, address and
 * googleId as one JSON object. It then reads the status and body. It returns a Boolean and never
 * throws, since every failure becomes false.
 */
package app.tasks;

import android.util.Log;

import app.util.ViewUtils;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Sends a new collaborative entry (position and address text) to the collaborative API.
 */
public final class CollaborativeAddTask implements Callable {
    private static final String TRIONS_ADD_COLLABORATIVE_ENTRY_TASK = "TRIONS_ADD_COLLABORATIVE_ENTRY_TASK";

    public final Double latitude;
    public final Double longitude;
    public final String address;
    public final String url;
    public final String googleId;
    public final String authHeader;

    public CollaborativeAddTask(Double latitude, Double longitude, String address, String url,
                                String googleId, String authHeader) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.url = url;
        this.googleId = googleId;
        this.authHeader = authHeader;
    }

    @Override
    public Object call() {
        // Returns true only for a 200 response whose JSON has "acknowledged" set to true.
        boolean isSuccess;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // authHeader is sent exactly as given; the task adds no scheme or token of its own.
            connection.setRequestProperty("Authorization", authHeader);
            connection.setRequestMethod("POST");
            // Both waits are 5000 ms, one for connecting and one for each read, so a slow server
            // ends in an exception caught below.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("content-type", "application/json");

            // try-with-resources closes the writer, and with it the output stream, before
            // getResponseCode, which is where the reply is awaited.
            try (BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8))) {
                JSONObject json = new JSONObject();
                json.put("lat", latitude);
                json.put("lng", longitude);
                json.put("address", address);
                json.put("googleId", googleId);
                writer.write(json.toString());
            }

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                JSONObject responseJson = new JSONObject(ViewUtils.readStream(connection.getInputStream()));
                // A missing key gives false without an exception. A value that isn't a boolean
                // makes getBoolean throw, which the catch also turns into false.
                isSuccess = responseJson.has("acknowledged") && responseJson.getBoolean("acknowledged");
            } else {
                // Any status other than 200, even another 2xx, counts as failure; the error stream
                // is logged.
                Log.w(TRIONS_ADD_COLLABORATIVE_ENTRY_TASK, "Bad response status: "
                        + responseCode + ", ErrorStream: "
                        + ViewUtils.readStream(connection.getErrorStream()));
                isSuccess = false;
            }
        } catch (Exception e) {
            Log.e(TRIONS_ADD_COLLABORATIVE_ENTRY_TASK, "Exception: " + e.getMessage(), e);
            isSuccess = false;
        }
        return isSuccess;
    }
}
