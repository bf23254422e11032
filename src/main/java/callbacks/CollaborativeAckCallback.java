/*
 * Reports whether the server acknowledged a collaborative add or delete, with matching message and
 * icon, and refetches the data only when it did.
 */
package callbacks;

import android.util.Log;

import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import app.tasks.TaskExecutor;

/**
 * Callback showing the outcome of adding (mode 0) or deleting (other modes)
 * a collaborative entry. On success the collaborative data is fetched again.
 */
public final class CollaborativeAckCallback implements TaskExecutor.TaskCallback {
    public final int mode;
    public final BaseActivity activity;

    public CollaborativeAckCallback(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResult(Object result) {
        switch (mode) {
            case 0:
                // result must be a non-null Boolean; it is unboxed by the negation, so null would
                // throw NullPointerException.
                var added = (Boolean) result;
                if (!added) {
                    Log.e("TRIONS_BASE", "addCollaborativeEntry: Unable to acknowledge the entry add!");
                    activity.showErrorDialog(R.string.collaborative_add_failed, R.drawable.ic_add);
                } else {
                    activity.showInfoDialog(R.string.collaborative_add_succeeded, R.drawable.ic_add);
                    activity.fetchCollaborativeDataSinceLast(null);
                }
                // Keeps mode 0 out of the delete branch below.
                return;
        }
        // Every mode other than 0 ends up here, so any such value is reported as a delete.
        var deleted = (Boolean) result;
        if (!deleted) {
            Log.e("TRIONS_BASE", "deleteCollaborativeEntry: Unable to acknowledge the entry deletion!");
            activity.showErrorDialog(R.string.collaborative_delete_failed, R.drawable.ic_delete);
        } else {
            activity.showInfoDialog(R.string.collaborative_delete_succeeded, R.drawable.ic_delete);
            activity.fetchCollaborativeDataSinceLast(null);
        }
    }
}
