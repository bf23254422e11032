package callbacks;

import android.widget.TextView;

import app.details.DetailsFragment;
import app.places.CollaborativeEntry;
import app.tasks.TaskExecutor;

import com.google.android.material.navigation.NavigationView;
import com.ni.trions.R;

/**
 * Updates the vote views of a details fragment when the result is true.
 */
public final class VoteCountCallback
        implements NavigationView.a_2, TaskExecutor.TaskCallback {
    public final Object target;
    public final Object entry;

    public VoteCountCallback(Object target, Object entry) {
        this.target = target;
        this.entry = entry;
    }

    @Override
    public void onResult(Object result) {
        var detailsFragment = (DetailsFragment) target;
        var collaborativeEntry = (CollaborativeEntry) entry;
        var existingVote = (Boolean) result;
        // Only a TRUE result updates the views; null or false leaves both unchanged. The down icon
        // is shown active, the up icon grey, each with the entry's current count.
        if (Boolean.TRUE.equals(existingVote)) {
            var voteDown = (TextView) detailsFragment.activity.findViewById(R.id.details_tv_vote_down);
            voteDown.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.resized_ic_thumb_down, 0, 0, 0);
            voteDown.setText(String.valueOf(collaborativeEntry.voteDownCount));
            var voteUp = (TextView) detailsFragment.activity.findViewById(R.id.details_tv_vote_up);
            voteUp.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.resized_ic_thumb_up_grey, 0, 0, 0);
            voteUp.setText(String.valueOf(collaborativeEntry.voteUpCount));
        }
    }


}
