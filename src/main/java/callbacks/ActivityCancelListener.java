package callbacks;

import android.content.DialogInterface;

import com.ni.trions.activity.BaseActivity;

/**
 * Clears the activity's deep link flag when the dialog is cancelled.
 */
public final class ActivityCancelListener implements DialogInterface.OnCancelListener {
    public final BaseActivity activity;

    public ActivityCancelListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reset on any cancel, so the activity no longer counts as handling a deep link.
        activity.handlingDeepLink = false;
    }
}
