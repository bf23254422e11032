/*
 * Posts a JSON body holding the URL-encoded ID token to a backend endpoint with the given
 * Authorization header and reports whether the server acknowledged it. call returns Boolean true
 * only for status 200 with a response whose acknowledged field is true; any other status, or an
 * I/O or JSON error, yields false.
 */
package app.tasks;

import android.util.Log;

import app.util.ViewUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendUserTask implements Callable {
    private static final String TRIONS_SEND_USER_TASK = "TRIONS_SEND_USER_TASK";

    public final String idToken;
    public final String url;
    public final String authHeader;

    public SendUserTask(String token, String backendUrl, String authHeader) {
        this.idToken = token;
        this.url = backendUrl;
        this.authHeader = authHeader;
    }

    @Override
    public Object call() {
        boolean isSuccess;
        try {
            URL urlEndpoint = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlEndpoint.openConnection();
            connection.setRequestProperty("Authorization", authHeader);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Output must be enabled and all request properties set before getOutputStream, which
            // starts the request.
            connection.setDoOutput(true);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("content-type", "application/json");

            try (BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8))) {
                JSONObject json = new JSONObject();
                // The token is URL-encoded before being placed in the JSON, so the server receives
                // the encoded form, e.g. a '+' arrives as %2B.
                json.put("idToken", URLEncoder.encode(this.idToken, "UTF-8"));
                writer.write(json.toString());
                writer.flush();
            }

            int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String response = ViewUtils.readStream(connection.getInputStream());
                JSONObject responseJson = new JSONObject(response);
                // The has check turns a missing acknowledged field into false instead of a
                // JSONException.
                isSuccess = responseJson.has("acknowledged") && responseJson.getBoolean("acknowledged");
            } else {
                Log.w(TRIONS_SEND_USER_TASK, "Bad response status: "
                        + responseCode + ", ErrorStream: "
                        + ViewUtils.readStream(connection.getErrorStream()));
                isSuccess = false;
            }
        } catch (JSONException | IOException e) {
            Log.e(TRIONS_SEND_USER_TASK, "Error sending ID token to backend: " + e.getMessage(), e);
            isSuccess = false;
        }
        return isSuccess;
    }
}
