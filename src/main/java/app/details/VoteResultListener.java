/*
 * Serves two result paths chosen by kind, casting owner and payload to match. Kind 0 follows an up
 * vote on a details fragment and redraws the vote counts and icons from the entry when the vote
 * toggled. Other kinds recluster a map fragment and then pass null to an optional follow-up
 * callback. As a failure listener it expects a map fragment and a String query: an ApiException is
 * shown as a toast and the search restarts with that query.
 */
package app.details;

import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.ni.trions.R;

import app.places.CollaborativeEntry;
import app.tasks.TaskExecutor;

public final class VoteResultListener implements TaskExecutor.TaskCallback, OnFailureListener {

    public final int kind; public final BaseDetailFragment owner; public final Object payload;

    public VoteResultListener(BaseDetailFragment owner, Object payload, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onResult(Object voteToggled) { switch (kind) { case 0: final DetailsFragment detailsFragment = (DetailsFragment) owner; final CollaborativeEntry entry = (CollaborativeEntry) payload;
                // boolValue treats anything but Boolean.TRUE, including null, as no change, so
                // nothing is redrawn.
                if (boolValue(voteToggled)) {

                    // update vote count immediately
                    final TextView upvotes = detailsFragment.activity.findViewById(R.id.details_tv_vote_up);
                    // The up count gets resized_ic_thumb_up and the down count gets the grey
                    // thumb, so the up vote shows as the active one.
                    upvotes.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.resized_ic_thumb_up,
                            0,
                            0,
                            0);
                    upvotes.setText(String.valueOf(entry.upvotes));

                    final TextView downvotes = detailsFragment.activity.findViewById(R.id.details_tv_vote_down);
                    downvotes.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.resized_ic_thumb_down_grey, 0, 0, 0);
                    downvotes.setText(String.valueOf(entry.downvotes));
                }
                break; 
            default:
                final MapFragment mapFragment = (MapFragment) owner;
                // Clustering runs before the follow-up callback, so the callback sees the
                // reclustered map.
                final TaskExecutor.TaskCallback callback = (TaskExecutor.TaskCallback) payload; mapFragment.clusterManager.cluster();

                if (callback != null) {
                    callback.onResult(null); } } }

    private static boolean boolValue(Object boolRef) {
        return Boolean.TRUE.equals(boolRef);
    }

    @Override
    public void onFailure(Exception e) { final MapFragment mapFragment = (MapFragment) owner; final String query = (String) payload;

        // Exceptions other than ApiException are ignored. Concatenating with an empty string turns
        // a null message into the text null instead of passing null to makeText.
        if (e instanceof ApiException) { Toast.makeText(mapFragment.activity, "" + e.getMessage(), Toast.LENGTH_SHORT).show(); mapFragment.startSearch(query); } }
}
