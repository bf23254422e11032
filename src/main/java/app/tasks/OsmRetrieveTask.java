/*
 * Pulls OpenStreetMap nodes changed since a timestamp and stores them locally. call sends a GET
 * with lastUpdate as the since parameter, hands a 200 body to parseRecords, and returns the
 * server's timestamp. parseRecords writes each valid element into entry_table of the dbHelper
 * database and tells the backup service the data changed.
 */
package app.tasks;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.places.OsmDatabase;
import app.util.ViewUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task used to pull the OpenStreetMap entries updated since the last update and store them in the
 * local DB.
 */
public final class OsmRetrieveTask implements Callable {
    private static final String LOG_TAG = "TRIONS_RETRIEVE_OSM_TASK";

    public final OsmDatabase dbHelper;
    public final String url;
    public final String dbPath;
    public final long lastUpdate;

    public OsmRetrieveTask(OsmDatabase dbHelper, String url, String dbPath, long lastUpdate) {
        this.dbHelper = dbHelper;
        this.url = url;
        this.dbPath = dbPath;
        this.lastUpdate = lastUpdate;
    }

    /**
     * Returns the server's last update timestamp, or null when the request fails.
     */
    @Override
    public Object call() {
        Long result = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "?since=" + lastUpdate).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Accept", "application/json");

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // A JSONException from parseRecords lands in the catch, so call returns null, but
                // rows written before the failure stay in the database.
                result = parseRecords(ViewUtils.readStream(connection.getInputStream()));
            } else {
                Log.e(LOG_TAG, "Bad response status: " + responseCode
                        + ", ErrorStream: " + ViewUtils.readStream(connection.getErrorStream()));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: " + e.getMessage(), e);
        }
        return result;
    }

    // Parse the JSON and insert or replace the records in the local DB.
    public Long parseRecords(String recordString) throws JSONException {
        JSONObject resultObject = new JSONObject(recordString);
        // The timestamp is read before any row is written, so a reply without it changes nothing.
        long timestamp = resultObject.getLong("timestamp");
        JSONArray nodes = resultObject.getJSONArray("elements");
        // Rows are inserted one by one, with no transaction around the loop.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            // check if the record has the necessary data to build an entry
            if (!node.has("id") || !node.has("lat") || !node.has("lon")) {
                Log.w(LOG_TAG, "Invalid entry: " + node);
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("id", node.getString("id"));
            values.put("lat", node.getDouble("lat"));
            values.put("lon", node.getDouble("lon"));
            // optString yields an empty string, not null, when the node has no address.
            values.put("address", node.optString("address"));
            // On a constraint conflict the existing row is replaced instead of the insert failing.
            // A result of -1 means the insert failed, and that node is only logged.
            if (db.insertWithOnConflict("entry_table", null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                Log.e(LOG_TAG, "Unable to add the server entry to local DB " + dbPath + ": " + node.getString("id"));
            }
        }
        // Called even when elements is empty or every node was skipped.
        new BackupManager(dbHelper.context).dataChanged();
        // The server's timestamp is returned, not the number of rows stored.
        return timestamp;
    }
}
