/*
 * Starts a manual collaborative refresh. It spins the overlay icon and disables the refresh panel
 * while the fetch runs, then asks the activity for data since the last fetch with a
 * CollaborativeUpdateCallback that undoes both when the result arrives.
 */
package app.details;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ni.trions.R;

public final class CollaborativeUpdateClickListener implements View.OnClickListener {

    public final PreferencesFragment owner; public final ImageView overlay;

    public final View panel;

    public CollaborativeUpdateClickListener(PreferencesFragment owner, ImageView     overlay, View panel) {
        super();
        this.owner = owner;
        this.overlay = overlay;
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        final Animation animation = AnimationUtils.loadAnimation(owner.getContext(), R.anim.rotate); overlay.startAnimation(animation);

        PreferencesFragment.setCollaborativeRefreshEnabled(panel, false);

        // The callback receives this same overlay and panel, so it stops this animation and
        // re-enables this panel.
        owner.activity.fetchCollaborativeDataSinceLast(new CollaborativeUpdateCallback(owner, overlay, panel)); }
}
