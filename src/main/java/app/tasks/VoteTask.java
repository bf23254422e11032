/*
 * Sends a vote or a vote cancellation for one entry as an HTTP PUT and returns whether the server
 * acknowledged it. call builds the endpoint path from the vote type and action, authenticates with
 * the given token, and yields Boolean true only for status 200 with an acknowledged value of true.
 */
package app.tasks;

import android.util.Log;

import app.util.ViewUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class VoteTask implements Callable {

    private static final String TRIONS_VOTE_COLLABORATIVE_ENTRY_TASK = "TRIONS_VOTE_COLLABORATIVE_ENTRY_TASK";

    public final String entryId;
    public final String baseUrl;
    public final VoteType voteType;
    public final VoteAction voteAction;
    public final String googleId;
    public final String authToken;

    public VoteTask(String entryId, String baseUrl, VoteType voteType,
                    VoteAction voteAction, String googleId, String authToken) {
        this.entryId = entryId;
        this.baseUrl = baseUrl;
        this.voteType = voteType;
        this.voteAction = voteAction;
        this.googleId = googleId;
        this.authToken = authToken;
    }

    @Override
    public Object call() {
        Objects.toString(voteType);
        Objects.toString(voteAction);
        boolean success;
        try {
            // Any type other than UP_VOTE, null included, selects downvote; DECREASE appends
            // /cancel. For base B, entry E and id G, DOWN_VOTE with DECREASE gives
            // B/downvote/cancel?id=E&googleId=G.
            String action = (VoteType.UP_VOTE.equals(this.voteType)) ? "upvote" : "downvote";
            if (VoteAction.DECREASE.equals(this.voteAction)) {
                action += "/cancel";
            }
            StringBuilder urlBuilder = new StringBuilder();
            // The id and googleId values are appended as given, without URL encoding.
            urlBuilder.append(this.baseUrl).append("/").append(action)
                    .append("?").append("id=").append(this.entryId)
                    .append("&").append("googleId=").append(this.googleId);
            URL urlEndpoint = new URL(urlBuilder.toString());
            urlEndpoint.toString();
            HttpURLConnection connection = (HttpURLConnection) urlEndpoint.openConnection();
            connection.setRequestProperty("Authorization", this.authToken);
            connection.setRequestMethod("PUT");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setInstanceFollowRedirects(true);

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                JSONObject jsonResponse = new JSONObject(ViewUtils.readStream(connection.getInputStream()));
                // getBoolean throws if acknowledged is missing or not a boolean value, which the
                // catch turns into false.
                success = jsonResponse.getBoolean("acknowledged");
            } else {
                Log.e(TRIONS_VOTE_COLLABORATIVE_ENTRY_TASK, "Bad response status: "
                        + responseCode);
                Log.e(TRIONS_VOTE_COLLABORATIVE_ENTRY_TASK, "ErrorStream: "
                        + ViewUtils.readStream(connection.getErrorStream()));
                success = false;
            }
        } catch (Exception e) {
            Log.e(TRIONS_VOTE_COLLABORATIVE_ENTRY_TASK, "Exception: " + e.getMessage(), e);
            success = false;
        }
        return success;
    }

    /**
     * Selects the upvote or downvote path segment.
     */
    public enum VoteType {
        UP_VOTE, DOWN_VOTE
    }

    /**
     * DECREASE undoes an earlier vote through the /cancel path; INCREASE casts it.
     */
    public enum VoteAction {
        INCREASE, DECREASE
    }
}
