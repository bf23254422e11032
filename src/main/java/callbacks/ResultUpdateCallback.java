/*
 * Applies a task result to the UI in one of two ways. In mode 0 the result is a Bitmap placed as a
 * menu item's action view inside an ImageView capped at 16 by 16. In every other mode the result
 * is a Boolean; only TRUE sets the grey up-vote icon and the entry's up-vote count on the details
 * view.
 */
package callbacks;

import android.graphics.Bitmap;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import app.details.DetailsFragment;
import app.places.CollaborativeEntry;

import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import app.tasks.TaskExecutor;

/**
 * Callback with two uses chosen by the mode: setting a menu item's icon,
 * or updating the up-vote view of a details fragment.
 */
public final class ResultUpdateCallback implements TaskExecutor.TaskCallback {
    public final int mode;
    /**
     * BaseActivity in mode 0, DetailsFragment in any other mode; payload is then a MenuItem or a
     * CollaborativeEntry.
     */
    public final Object target;
    public final Object payload;

    public ResultUpdateCallback(int mode, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onResult(Object result) {
        switch (mode) {
            case 0:
                var baseActivity = (BaseActivity) target;
                var iconMenuItem = (MenuItem) payload;
                var icon = (Bitmap) result;
                var iconSource = new ImageView(baseActivity);
                iconSource.setMaxHeight(16);
                iconSource.setMaxWidth(16);
                iconSource.setImageBitmap(icon);
                iconMenuItem.setActionView(iconSource);
                // Keeps mode 0 out of the casts below, which would fail on these types.
                return;
        }
        var detailsFragment = (DetailsFragment) target;
        var collaborativeEntry = (CollaborativeEntry) payload;
        var existingVote = (Boolean) result;
        // Null and false both leave the view as it is.
        if (Boolean.TRUE.equals(existingVote)) {
            var voteUp = (TextView) detailsFragment.activity.findViewById(R.id.details_tv_vote_up);
            voteUp.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.resized_ic_thumb_up_grey, 0, 0, 0);
            voteUp.setText(String.valueOf(collaborativeEntry.upvotes));
        }
    }
}
