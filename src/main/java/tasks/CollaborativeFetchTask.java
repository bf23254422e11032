/*
 * Pulls the collaborative entries changed since a timestamp from a JSON endpoint and mirrors them
 * into entry_table of the local SQLite database. call() builds the authorised GET request and, on
 * HTTP 200, hands the body to parseEntries. parseEntries deletes entries flagged deleted, upserts
 * the rest, signals the backup manager and returns the server's timestamp. Every failure is logged
 * and becomes a null result, so a caller can tell a finished sync from a failed one.
 */
package tasks;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.places.CollaborativeDatabase;
import app.util.ViewUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task used to pull the collaborative entries updated since a timestamp, with this account's vote
 * and creator flags, and store them in the local DB.
 */
public final class CollaborativeFetchTask implements Callable {
    private static final String LOG_TAG = "TRIONS_RETRIEVE_COLLABORATIVE_TASK";

    public final CollaborativeDatabase dbHelper;
    public final String url;
    public final Long since;
    public final String googleId;
    public final String authHeader;

    public CollaborativeFetchTask(CollaborativeDatabase dbHelper, String url, Long since,
                                  String googleId, String authHeader) {
        this.dbHelper = dbHelper;
        this.url = url;
        this.since = since;
        this.googleId = googleId;
        this.authHeader = authHeader;
    }

    /**
     * Returns the server's last update timestamp, or null when the request fails.
     */
    @Override
    public Object call() {
        Long result = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "?since=" + since
                    + "&googleId=" + googleId).openConnection();
            connection.setRequestProperty("Authorization", authHeader);
            connection.setRequestMethod("GET");
            // Both timeouts are 5 s, so a stalled server ends in an exception, caught below, and a
            // null result.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Accept", "application/json");

            int responseCode = connection.getResponseCode();
            // Only 200 is parsed; any other status, other 2xx codes included, is logged with the
            // error body (empty text when there is none) and leaves the result null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // A body that is not the expected JSON throws JSONException, which the catch turns
                // into null; entries written before the failing one stay stored, since no
                // transaction wraps the loop.
                result = parseEntries(ViewUtils.readStream(connection.getInputStream()));
            } else {
                Log.e(LOG_TAG, "Bad response status: " + responseCode
                        + ", ErrorStream: " + ViewUtils.readStream(connection.getErrorStream()));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: " + e.getMessage(), e);
        }
        return result;
    }

    // Parse the JSON: deleted entries are removed, the others inserted or replaced.
    public Long parseEntries(String entriesString) throws JSONException {
        JSONObject resultObject = new JSONObject(entriesString);
        // timestamp and entries are read before any write, so a body missing either changes
        // nothing locally.
        long timestamp = resultObject.getLong("timestamp");
        JSONArray nodes = resultObject.getJSONArray("entries");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            // optBoolean gives false when deleted is absent, so such entries are upserted.
            if (node.optBoolean("deleted")) {
                dbHelper.removeById(node.getString("id"));
                continue;
            }
            // Column names of CollaborativeDatabase.createTableSql.
            ContentValues values = new ContentValues();
            values.put("_id", node.getString("id"));
            values.put("_geom_x", node.getDouble("lat"));
            values.put("_geom_y", node.getDouble("lng"));
            // optString gives empty text when address is absent, while the other fields are
            // required and throw JSONException when missing.
            values.put("_address", node.optString("address"));
            values.put("_up", node.getInt("upvotes"));
            values.put("_down", node.getInt("downvotes"));
            values.put("_updated", node.getLong("updated"));
            values.put("_upvoter", node.getBoolean("upvoted") ? 1 : 0);
            values.put("_downvoter", node.getBoolean("downvoted") ? 1 : 0);
            values.put("_creator", node.getBoolean("creator") ? 1 : 0);
            // CONFLICT_REPLACE replaces a row that clashes on a unique constraint, so a re-fetched
            // entry overwrites the old row; a -1 result is only logged and the loop goes on.
            if (db.insertWithOnConflict("entry_table", null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                Log.e(LOG_TAG, "Unable to add the server entry to local DB: " + node.getString("id"));
            }
        }
        // The backup manager is told of a change even when the entries array is empty.
        new BackupManager(dbHelper.context).dataChanged();
        return timestamp;
    }
}
