package callbacks;

import app.details.OsmUpdateCallback;
import app.tasks.TaskExecutor;

import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import app.places.SelectionListener;

/**
 * Callback for the OpenStreetMap last update timestamp.
 * Saves the timestamp and forwards it to the optional callback.
 *
 * Invokes onDbChanged() on all listeners if last update timestamp is newer.
 */
public final class OsmTimestampCallback implements TaskExecutor.TaskCallback {
    public final BaseActivity activity;
    public final TaskExecutor.TaskCallback callback;
    public final int position;

    public OsmTimestampCallback(BaseActivity activity, OsmUpdateCallback callback, int position) {
        this.activity = activity;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onResult(Object result) {
        // A result that is not a Long throws ClassCastException here.
        var timestamp = (Long) result;
        // The comparison must run before the save below, which overwrites the stored value it
        // compares against.
        boolean update = false;
        // Check for last update timestamp changes. (A null timestamp counts as no change.)
        if (timestamp != null && timestamp > activity.getLongPreference(R.string.saved_openstreetmap_last_update_timestamp, -1L)) {
            update = true;
        }
        // Note that timestamp is always saved, even if it is null
        activity.savePreference(R.string.saved_openstreetmap_last_update_timestamp, timestamp);
        // The callback gets the timestamp after it is saved and before listeners are notified.
        if (callback != null) {
            callback.onResult(timestamp);
        }
        // With nothing stored, the default of -1 makes any non-negative timestamp count as newer.
        if (update) {
            for (SelectionListener l : activity.databaseListeners) {
                l.onDbChanged(position);
            }
        }
    }
}
