// Stand-in for the App Indexing client library's user-actions client, which needs Google Play services:
// useractions.UserActions creates it, and the logged action stays on the device.
package indexing;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import appindexing.AppIndexAction;
import useractions.UserActions;

/**
 * Keeps the logged user action on the device; there is no indexing service to send it to.
 */
public final class UserActionsClient extends UserActions {
    public AppIndexAction loggedAction;

    /**
     * The context is not needed to keep the action on the device.
     */
    public UserActionsClient(Context context) {
    }

    @Override
    public synchronized Task logAction(AppIndexAction action) {
        loggedAction = action;
        return Tasks.forResult(null);
    }

    @Override
    public synchronized Task removeAction(AppIndexAction action) {
        loggedAction = null;
        return Tasks.forResult(null);
    }
}
