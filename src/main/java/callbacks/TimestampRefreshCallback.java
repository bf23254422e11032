package callbacks;

import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import app.places.SelectionListener;
import app.tasks.TaskExecutor;

/**
 * Callback which saves the collaborative (mode 0) or Paris (other modes)
 * last update timestamp, forwards it to the optional callback and
 * notifies all database listeners.
 */
public final class TimestampRefreshCallback implements TaskExecutor.TaskCallback {
    public final int mode;
    public final BaseActivity activity;
    public final TaskExecutor.TaskCallback callback;
    public final int position;

    public TimestampRefreshCallback(BaseActivity activity, TaskExecutor.TaskCallback callback, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onResult(Object result) {
        // The two modes differ only in the preference key. A null timestamp is not saved but is
        // still forwarded to the callback.
        switch (mode) {
            case 0:
                var timestamp = (Long) result;
                if (timestamp != null) {
                    activity.savePreference(R.string.saved_collaborative_last_update_timestamp, timestamp);
                }
                if (callback != null) {
                    callback.onResult(timestamp);
                }
                // Listeners are notified on every result, even a null one.
                // OsmTimestampCallback notifies only on a newer value.
                for (SelectionListener l : activity.databaseListeners) {
                    l.onDbChanged(position);
                }
                return;
        }
        var timestampCallback = (Long) result;
        if (timestampCallback != null) {
            activity.savePreference(R.string.saved_paris_last_update_timestamp,
                    timestampCallback);
        }
        if (callback != null) {
            callback.onResult(timestampCallback);
        }
        for (SelectionListener l : activity.databaseListeners) {
            l.onDbChanged(position);
        }
    }
}
