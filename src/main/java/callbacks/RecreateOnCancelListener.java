/*
 * Cancelling the dialog, for example by back press or an outside touch when allowed, recreates the
 * whole activity.
 */
package callbacks;

import android.content.DialogInterface;

import com.ni.trions.activity.BaseActivity;

/**
 * Recreates the activity when the dialog is cancelled.
 */
public final class RecreateOnCancelListener implements DialogInterface.OnCancelListener {
    public final BaseActivity activity;

    public RecreateOnCancelListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.recreate();
    }
}
