package votes;

import android.view.View;

import app.details.DetailsFragment;
import app.details.ResultHandler;
import app.manager.VoteManager;
import app.places.CollaborativeEntry;
import app.tasks.VoteTask;
import callbacks.VoteCountCallback;

/**
 * Toggles the user's down-vote: an existing down-vote is decreased, otherwise one is added. Kind 1
 * is the details screen, the only one used.
 */
public final class VoteDownClickListener implements View.OnClickListener {
    public final int kind;
    public final DetailsFragment owner;
    public final CollaborativeEntry entry;

    public VoteDownClickListener(int kind, DetailsFragment owner, CollaborativeEntry entry) {
        this.kind = kind;
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // ResultHandler action 0 redraws a withdrawn down-vote, VoteCountCallback an added one. A
        // VoteException is shown as an error dialog instead of propagating.
        try {
            owner.activity.voteManager.submitVote(entry, VoteTask.VoteType.DOWN_VOTE,
                    entry.downVoter ? VoteTask.VoteAction.DECREASE : VoteTask.VoteAction.INCREASE,
                    entry.downVoter ? new ResultHandler(owner, entry, 0) : new VoteCountCallback(owner, entry));
        } catch (final VoteManager.VoteException voteException) {
            owner.activity.showErrorDialog(voteException.messageId, voteException.iconId);
        }
    }
}
