/*
 * Completes two kinds of background task. Action 0 treats the value as a success flag: on Boolean
 * true it greys the downvote icon and shows the entry's downvote count, while any other value,
 * including null, changes nothing. Any other action ends the map fragment's loading state, then
 * calls an optional follow-up callback with null.
 */
package app.details;

import android.widget.TextView;

import com.ni.trions.R;

import app.places.CollaborativeEntry;
import app.tasks.TaskExecutor;

public final class ResultHandler implements TaskExecutor.TaskCallback {

    public final int action;
    public final BaseDetailFragment fragment;
    /**
     * A CollaborativeEntry for action 0, or a TaskCallback that may be null for other actions.
     */
    public final Object callback;

    public ResultHandler(BaseDetailFragment fragment, Object callback, int action) {
        this.action = action;
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public void onResult(Object value) {
        switch (action) {
            case 0:
                DetailsFragment detailsFragment = (DetailsFragment) fragment;
                CollaborativeEntry entry = (CollaborativeEntry) callback;
                if(Boolean.TRUE.equals(value)) {
                    TextView votesNegView = (TextView) detailsFragment.activity.findViewById(R.id.details_tv_vote_down);
                    votesNegView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.resized_ic_thumb_down_grey, 0, 0, 0);
                    votesNegView.setText(String.valueOf(entry.downvotes));
                }
                break;
            default:
                MapFragment mapFragment = (MapFragment) fragment;
                TaskExecutor.TaskCallback redrawCallback = (TaskExecutor.TaskCallback) callback;
                // Cleared before the follow-up runs, so it already sees loading as finished;
                // ArgumentTask no longer waits once this is false.
                mapFragment.loadingInProgress = false;
                if(redrawCallback != null) {
                    redrawCallback.onResult(null);
                }
                break;
        }
    }
}
