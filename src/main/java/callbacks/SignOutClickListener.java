package callbacks;

import android.content.DialogInterface;

import com.ni.trions.activity.BaseActivity;

/**
 * Signs out of the activity when the dialog button is clicked.
 */
public final class SignOutClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public SignOutClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // The click signs out of the activity; the button index is not checked.
        activity.signOut();
    }
}
