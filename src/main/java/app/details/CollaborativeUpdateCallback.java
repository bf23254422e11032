/*
 * Runs when a collaborative data fetch finishes, whatever its result. It redraws the last-update
 * text, stops the spinning refresh icon and re-enables the refresh panel that the click listener
 * disabled.
 */
package app.details;

import android.view.View;
import android.widget.ImageView;

import app.tasks.TaskExecutor;

public final class CollaborativeUpdateCallback implements TaskExecutor.TaskCallback {

    public final PreferencesFragment owner;

    public final ImageView overlay; public final View panel;

    public CollaborativeUpdateCallback(PreferencesFragment owner, ImageView overlay, View panel) {
        super();
        this.owner = owner;
        this.overlay = overlay;
        this.panel = panel;
    }

    @Override
    public void onResult(Object result) {
        final View view = owner.getView();
        // getView is null once the fragment's view is gone, so the timestamp is redrawn only when
        // a view exists, but the icon and panel are reset either way.
        if (view != null) {
            owner.showCollaborativeLastUpdate(view); }

        overlay.clearAnimation();
        PreferencesFragment.setCollaborativeRefreshEnabled(panel, true);
    }
}
