package callbacks;

import android.view.MenuItem;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.details.DetailsFragment;
import app.places.CollaborativeEntry;
import app.tasks.TaskExecutor;

import com.google.android.material.navigation.NavigationView;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

/**
 * Updates the vote views of a details fragment when the result is true. With the activity and its
 * drawer as target and entry, it handles the drawer's items.
 */
public final class VoteCountCallback
        implements NavigationView.OnNavigationItemSelectedListener, TaskExecutor.TaskCallback {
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
            voteDown.setText(String.valueOf(collaborativeEntry.downvotes));
            var voteUp = (TextView) detailsFragment.activity.findViewById(R.id.details_tv_vote_up);
            voteUp.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.resized_ic_thumb_up_grey, 0, 0, 0);
            voteUp.setText(String.valueOf(collaborativeEntry.upvotes));
        }
    }

    /**
     * Screen items navigate to their screen; the sign-in item signs out when signed in, else it
     * starts the sign-in screen. The drawer is closed after any item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        var activity = (BaseActivity) target;
        var drawer = (DrawerLayout) entry;
        int id = item.getItemId();
        if (id == R.id.nav_sign_in) {
            if (activity.userAccount != null) {
                activity.signOut();
            } else {
                activity.signInLauncher.launch(activity.googleSignInClient.getSignInIntent());
            }
        } else if (id == R.id.nav_map) {
            activity.navigateTo("TRIONS_MAP");
        } else if (id == R.id.nav_info) {
            activity.navigateTo("TRIONS_INFO");
        } else if (id == R.id.nav_preferences) {
            activity.navigateTo("TRIONS_PREF");
        } else if (id == R.id.nav_about) {
            activity.navigateTo("TRIONS_ABOUT");
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
