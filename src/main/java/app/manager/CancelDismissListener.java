/*
 * Sets the owning ClosestMarkerManager's cancelled flag when a dialog it listens to is cancelled;
 * nothing here clears the flag again.
 */
package app.manager;

import android.content.DialogInterface;

public final class CancelDismissListener implements DialogInterface.OnCancelListener {
    public final ClosestMarkerManager owner;

    public CancelDismissListener(ClosestMarkerManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.cancelled = true;
    }
}
