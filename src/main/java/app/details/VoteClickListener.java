/*
 * Handles the up-vote button on a collaborative entry's details screen by toggling the user's up
 * vote through the activity's vote manager.
 */
package app.details;

import android.view.View;

import app.manager.VoteManager;
import app.places.CollaborativeEntry;
import app.tasks.VoteTask;
import callbacks.ResultUpdateCallback;

public final class VoteClickListener implements View.OnClickListener {

    public final DetailsFragment owner; public final CollaborativeEntry details;

    public VoteClickListener(DetailsFragment owner, CollaborativeEntry details) {
        super();
        this.owner = owner;
        this.details = details;
    }

    @Override
    public void onClick(View v) { final CollaborativeEntry entry = details;

        final DetailsFragment fragment = owner;
        // If the user already up-voted, the vote is withdrawn with DECREASE and
        // ResultUpdateCallback kind 1 handles the result. Otherwise INCREASE is sent and
        // VoteResultListener kind 0 redraws the counts. A VoteException from submitVote is shown
        // as an error dialog with the exception's own message and icon.
        try { fragment.activity.voteManager.submitVote(entry, VoteTask.VoteType.UP_VOTE, entry.upVoter ? VoteTask.VoteAction.DECREASE : VoteTask.VoteAction.INCREASE,
                    entry.upVoter ? new ResultUpdateCallback(1, fragment, entry) : new VoteResultListener(fragment, entry, 0)); } catch (final VoteManager.VoteException voteException) { fragment.activity.showErrorDialog(voteException.messageId,
                    voteException.iconId); } }
}
