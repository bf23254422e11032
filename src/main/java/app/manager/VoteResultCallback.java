/*
 * Wraps the caller's vote callback. A true result refetches collaborative data; a false one logs
 * and shows an error dialog with the icon for the vote type. In both cases the same Boolean is
 * then passed on to the delegate.
 */
package app.manager;

import android.util.Log;

import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import app.tasks.TaskExecutor;
import app.tasks.VoteTask;

public final class VoteResultCallback implements TaskExecutor.TaskCallback {
    public final VoteManager voteManager;
    public final VoteTask.VoteType voteType;
    public final TaskExecutor.TaskCallback delegate;

    public VoteResultCallback(VoteManager voteManager, VoteTask.VoteType voteType, TaskExecutor.TaskCallback callback) {
        this.voteManager = voteManager;
        this.voteType = voteType;
        this.delegate = callback;
    }

    @Override
    public final void onResult(Object result) {
        // Unboxed by the if below, so a null result throws before the delegate is called.
        Boolean success = (Boolean) result;
        VoteManager manager = this.voteManager;

        VoteTask.VoteType upVoteType = VoteTask.VoteType.UP_VOTE;

        // Uses the same icon per vote type that VoteManager uses for that type.
        int iconId = voteType.equals(upVoteType) ? R.drawable.ic_vote_up : R.drawable.ic_vote_down;
        BaseActivity activity = manager.activity;
        if (success) {
            activity.fetchCollaborativeDataSinceLast(null);
        } else {
            Log.e("TRIONS_VOTE_MANAGER", "voteCollaborativeEntry: Unable to acknowledge the vote!");
            activity.showErrorDialog(R.string.collaborative_vote_failed, iconId);
        }

        this.delegate.onResult(success);
    }
}
