/*
 * Downloads a JSON record list over HTTP GET and replaces the rows of the local Paris table with
 * it. call hands the body to parseRecords only on status 200; parseRecords truncates the table and
 * inserts one row per valid record. call returns the completion time in milliseconds on success,
 * and null on any other status or exception, each of which is logged.
 */
package app.tasks;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.places.ParisDatabase;
import app.places.ParisEntry;
import app.util.ViewUtils;

import com.google.android.gms.maps.model.LatLng;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task used to pull the Paris records from the server and store them in the local DB.
 */
public final class ParisRetrieveTask implements Callable {

    private static final String LOG_TAG = "TRIONS_RETRIEVE_PARIS_TASK";
    private static final String TAG_DBHANDLER = "TRIONS_PARIS_DBHANDLER";

    public final ParisDatabase dbHelper;
    public final String url;

    public ParisRetrieveTask(ParisDatabase dbHelper, String url) {
        this.dbHelper = dbHelper;
        this.url = url;
    }

    @Override
    public Object call() {
        Long result = null;
        try {
            // Any failure from here on, including a malformed URL, a timeout or a JSONException
            // thrown out of parseRecords, lands in the catch below and leaves result null.
            URL urlEndpoint = new URL(this.url);
            urlEndpoint.toString();
            HttpURLConnection connection = (HttpURLConnection) urlEndpoint.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Accept", "application/json");

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String response = ViewUtils.readStream(connection.getInputStream());
                result = parseRecords(response);
            } else {
                Log.e(LOG_TAG, "Bad response status: "
                        + responseCode);
                Log.e(LOG_TAG, "ErrorStream: " + ViewUtils.readStream(connection.getErrorStream()));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: " + e.getMessage(), e);
        }
        return result;
    }

    // Parse the JSON and insert records into local DB.
    public Long parseRecords(String recordString) throws JSONException {
        ParisEntry entry;
        // Expects an object with an integer nhits and a records array; if either is missing a
        // JSONException is thrown before the table is truncated, so the old rows survive.
        JSONObject resultObject = new JSONObject(recordString);
        resultObject.getInt("nhits");

        JSONArray nodes = resultObject.getJSONArray("records");
        dbHelper.getCount();
        // From this point the old rows are gone: a later exception leaves the table holding only
        // the records inserted so far.
        if (!dbHelper.deleteAll()) {
            Log.e(LOG_TAG, "Unable to truncate paris DB");
        }
        dbHelper.getCount();

        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);

            // check if the record has the necessary data to build an entry
            // object
            boolean isValid = false;
            try {
                // A record is kept only if it has recordid and a fields object with code_postal,
                // adresse and geo_point_2d; a fields value that is not an object throws and counts
                // as invalid.
                isValid = node.has("recordid") && node.has("fields");
                if (isValid) {
                    JSONObject fields = node.getJSONObject("fields");
                    isValid = fields.has("code_postal") && fields.has("adresse")
                            && fields.has("geo_point_2d");
                }
            } catch (JSONException e) {
                isValid = false;
            }

            if (!isValid) {
                Log.w(LOG_TAG, "Invalid entry: " + node);
                continue;
            }

            entry = new ParisEntry();
            entry.bindHandler(dbHelper);
            entry.key = node.getString("recordid");
            JSONObject fields = node.getJSONObject("fields");
            String streetNumber = fields.getString("adresse");
            String postalCode = fields.getString("code_postal");
            // The address joins both fields with one space, so adresse A and code_postal P are
            // stored as "A P".
            entry.setAddress(streetNumber + " " + postalCode);
            JSONArray coordinates = fields.getJSONArray("geo_point_2d");
            // The array is read as [latitude, longitude]; fewer than two numbers throws out of
            // parseRecords.
            double latitude = coordinates.getDouble(0);
            double longitude = coordinates.getDouble(1);
            entry.position = new LatLng(latitude, longitude);

            // etat is optional; without it the entry keeps the state a new ParisEntry starts with.
            if (fields.has("etat")) {
                entry.state = fields.getString("etat");
            }

            // save the entry in the local DB
            boolean success;
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("_id", entry.key.toString());
                values.put("_etat", entry.state);
                values.put("_geom_x", entry.position.latitude);
                values.put("_geom_y", entry.position.longitude);
                values.put("_address", entry.address);
                // insert returns -1 on failure rather than throwing, which is why success is
                // derived from the row id.
                long rowId = db.insert("entry_table", null, values);
                BackupManager backupManager = new BackupManager(dbHelper.context);
                backupManager.dataChanged();
                success = (rowId != -1);
            } catch (Exception e) {
                Log.e(TAG_DBHANDLER, "error adding entry: " + e.getMessage(), e);
                success = false;
            }

            // A failed insert is only logged; the loop goes on with the next record.
            if (!success) {
                Log.e(LOG_TAG, "Unable to add the server entry to local DB: "
                        + entry.key);
            }
        }
        dbHelper.getCount();
        // The timestamp is returned however many records were skipped or failed to insert.
        return System.currentTimeMillis();
    }
}
