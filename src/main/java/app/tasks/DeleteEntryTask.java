/*
 * Sends one DELETE request for an entry and reports whether the server acknowledged it. The entry
 * id and googleId travel in the query string and the caller's authHeader as Authorization, with no
 * body written. Any failure, from a bad status to an unreadable reply, ends as false.
 */
package app.tasks;

import android.util.Log;

import app.util.ViewUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Asks the collaborative API to delete an entry created by this account.
 */
public final class DeleteEntryTask implements Callable {
    private static final String TRIONS_DELETE_COLLABORATIVE_ENTRY_TASK = "TRIONS_DELETE_COLLABORATIVE_ENTRY_TASK";

    /**
     * entryId is joined into the URL through its toString, so any type whose string form the
     * server accepts can be passed.
     */
    public final Object entryId;
    public final String url;
    public final String googleId;
    public final String authHeader;

    public DeleteEntryTask(Object entryId, String url, String googleId, String authHeader) {
        this.entryId = entryId;
        this.url = url;
        this.googleId = googleId;
        this.authHeader = authHeader;
    }

    @Override
    public Object call() {
        boolean success;
        try {
            // As in VoteTask, the id and googleId go in the query string, e.g. <url>?id=42&googleId=g.
            URL urlEndpoint = new URL(url + "?id=" + entryId + "&googleId=" + googleId);
            HttpURLConnection connection = (HttpURLConnection) urlEndpoint.openConnection();
            connection.setRequestProperty("Authorization", authHeader);
            connection.setRequestMethod("DELETE");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setInstanceFollowRedirects(true);

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResponse = new JSONObject(ViewUtils.readStream(connection.getInputStream()));
                // Unlike CollaborativeAddTask there is no has check: a missing acknowledged key
                // throws JSONException, and the catch turns it into false.
                success = jsonResponse.getBoolean("acknowledged");
            } else {
                // Any status other than 200 counts as failure; the error stream is logged.
                Log.e(TRIONS_DELETE_COLLABORATIVE_ENTRY_TASK, "Bad response status: " + responseCode
                        + ", ErrorStream: " + ViewUtils.readStream(connection.getErrorStream()));
                success = false;
            }
        } catch (Exception e) {
            Log.e(TRIONS_DELETE_COLLABORATIVE_ENTRY_TASK, "Exception: " + e.getMessage(), e);
            success = false;
        }
        // Never null: CollaborativeAckCallback unboxes the result.
        return success;
    }
}
