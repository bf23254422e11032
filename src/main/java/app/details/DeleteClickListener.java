/*
 * Handles the delete button for a collaborative entry. A signed-out user, or one who is not the
 * entry's creator, gets an error dialog. The creator gets a confirmation dialog whose OK button
 * runs DeleteEntryClickListener for the entry and whose Cancel button just dismisses it.
 */
package app.details;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.places.CollaborativeEntry;
import callbacks.DeleteEntryClickListener;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

public final class DeleteClickListener implements View.OnClickListener {

    public final DetailsFragment owner;

    public final CollaborativeEntry details;

    public DeleteClickListener(DetailsFragment owner, CollaborativeEntry details) {
        super();
        this.owner = owner;
        this.details = details;
    }

    @Override
    public void onClick(View v) {
        final BaseActivity activity = owner.activity;

        // Only the two refusal paths assign this; the confirmation path returns before reaching
        // the shared error dialog at the end.
        final int errorMessageRes;

        if (activity.userAccount == null) {
            errorMessageRes = R.string.collaborative_not_signed_in; }
        else {
            if (details.creator) { final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity); alertDialogBuilder.setTitle(activity.getString(R.string.collaborative_confirmation_delete_title)); alertDialogBuilder.setMessage(activity.getString(R.string.collaborative_confirmation_delete_message));
                // dialog icon drawable resource
                alertDialogBuilder.setIcon(R.drawable.ic_delete); alertDialogBuilder.setPositiveButton(android.R.string.ok, new DeleteEntryClickListener(activity, details));
                // The dialog is stored in activity.currentDialog before it is shown, and the
                // return skips the error dialog below.
                alertDialogBuilder.setNegativeButton(android.R.string.cancel, null); (activity.currentDialog = alertDialogBuilder     .create()).show(); return; }
            else { errorMessageRes = R.string.collaborative_not_creator; } }

        activity.showErrorDialog(errorMessageRes, R.drawable.ic_delete); }

}
