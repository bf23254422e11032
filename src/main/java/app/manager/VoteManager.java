/*
 * Checks a vote request against the signed-in account and the entry's recorded up/down state. It
 * then applies the change to the entry's counters locally and sends a VoteTask through the
 * activity's request queue. The server's answer arrives in VoteResultCallback, which handles
 * success or failure and then calls the caller's callback. A rejected request throws
 * VoteException, carrying message and icon resource ids, before any field changes.
 */
package app.manager;

import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import app.places.CollaborativeEntry;
import app.tasks.TaskExecutor;
import app.tasks.VoteTask;

public final class VoteManager {
    public final BaseActivity activity;

    public VoteManager(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Throws VoteException, carrying message and icon resources, when the vote is not allowed;
     * nothing is changed then.
     */
    public final void submitVote(CollaborativeEntry entry, VoteTask.VoteType voteType, VoteTask.VoteAction action, TaskExecutor.TaskCallback<Boolean> callback) throws VoteException {

        BaseActivity activity = this.activity;

        // The checks run in this order, so a signed-out user gets the sign-in message even for an
        // entry they created.
        if (activity.userAccount == null) {
            throw new VoteException(R.string.collaborative_not_signed_in, R.drawable.ic_vote_denied);
        }
        if (entry.creator) {
            throw new VoteException(R.string.collaborative_creator_vote, R.drawable.ic_vote_denied);
        }

        // Prevent duplicate vote types
        if (entry.downVoter && voteType.equals(VoteTask.VoteType.DOWN_VOTE) && action.equals(VoteTask.VoteAction.INCREASE)) {
            throw new VoteException(R.string.collaborative_already_down_vote, R.drawable.ic_vote_down);
        }
        if (entry.upVoter && voteType.equals(VoteTask.VoteType.UP_VOTE) && action.equals(VoteTask.VoteAction.INCREASE)) {
            throw new VoteException(R.string.collaborative_already_up_vote, R.drawable.ic_vote_up);
        }

        // Prevent invalid un-votes
        if (!entry.downVoter && voteType.equals(VoteTask.VoteType.DOWN_VOTE) && action.equals(VoteTask.VoteAction.DECREASE)) {
            throw new VoteException(R.string.collaborative_not_a_down_vote, R.drawable.ic_vote_down);
        }
        if (!entry.upVoter && voteType.equals(VoteTask.VoteType.UP_VOTE) && action.equals(VoteTask.VoteAction.DECREASE)) {
            throw new VoteException(R.string.collaborative_not_an_up_vote, R.drawable.ic_vote_up);
        }

        // Counters change before the request is sent and are not rolled back here if it fails.
        // Switching sides moves one count: an up-vote from a down-voter on an entry with 4 up and
        // 2 down leaves 5 up and 1 down and clears downVoter.
        if (voteType.equals(VoteTask.VoteType.UP_VOTE)) {
            entry.upVoter = action.equals(VoteTask.VoteAction.INCREASE);
            if (action.equals(VoteTask.VoteAction.INCREASE)) {
                entry.upvotes += 1;

                if (entry.downVoter) {
                    entry.downVoter = false;
                    entry.downvotes -= 1;
                }
            } else {
                entry.upvotes -= 1;
            }
        } else {
            // Every vote type other than UP_VOTE takes this branch, which mirrors the up-vote one.
            entry.downVoter = action.equals(VoteTask.VoteAction.INCREASE);
            if (!action.equals(VoteTask.VoteAction.INCREASE)) {
                entry.downvotes -= 1;
            }  else {
                entry.downvotes += 1;

                if (entry.upVoter) {
                    entry.upVoter = false;
                    entry.upvotes -= 1;
                }
            }
        }

        // entry.key is cast to String; the task carries the update URL, the account id and the
        // manifest auth value.
        VoteTask task = new VoteTask((String) entry.key,
                activity.getString(R.string.collaborative_update_api_url),
                voteType, action, activity.getAccountId(),
                activity.getMetadataString("collaborative_api_auth"));

        // The interceptor does its own handling first and then calls the caller's callback.
        VoteResultCallback interceptor = new VoteResultCallback(this, voteType, callback);
        activity.requestQueue.execute(task, interceptor);
    }


    /**
     * Holds the error dialog's message and icon resources.
     */
    public static final class VoteException extends Exception {
        public final int messageId;
        public final int iconId;

        public VoteException(int messageId, int iconId) {
            this.messageId = messageId;
            this.iconId = iconId;
        }
    }
}
