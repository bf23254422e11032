/*
 * Sends the delete request for the entry once the confirmation dialog button is clicked, and lets
 * CollaborativeAckCallback in delete mode show the outcome.
 */
package callbacks;

import android.content.DialogInterface;

import app.places.CollaborativeEntry;
import app.tasks.DeleteEntryTask;

import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

/**
 * Callback for confirming deletion of a CollaborativeEntry
 */
public final class DeleteEntryClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final CollaborativeEntry entry;

    public DeleteEntryClickListener(BaseActivity activity, CollaborativeEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The URL comes from resources and the auth value from app metadata; the clicked button
        // index is not checked.
        var request = new DeleteEntryTask(entry.key,
                activity.getString(R.string.collaborative_delete_api_url),
                activity.getAccountId(),
                activity.getMetadataString("collaborative_api_auth"));
        var callback = new CollaborativeAckCallback(activity, 1);
        activity.requestQueue.execute(request, callback);
    }
}
