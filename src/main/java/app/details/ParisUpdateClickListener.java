/*
 * Starts a manual Paris data refresh. It spins the overlay and disables the Paris refresh panel.
 * When the paris_db_handler handler is registered, it queues a ParisRetrieveTask whose result goes
 * to a TimestampRefreshCallback that holds a ParisUpdateCallback for this overlay and panel.
 */
package app.details;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.places.DatabaseRegistry;
import app.places.ParisDatabase;
import app.tasks.ParisRetrieveTask;
import callbacks.TimestampRefreshCallback;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

public final class ParisUpdateClickListener implements View.OnClickListener {

    public final PreferencesFragment owner; public final ImageView overlay; public final View panel;

    public ParisUpdateClickListener(PreferencesFragment owner, ImageView overlay, View panel) {
        super();
        this.owner = owner;
        this.overlay = overlay; this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        final Animation animation = AnimationUtils.loadAnimation(owner.getContext(), R.anim.rotate);
        overlay.startAnimation(animation); PreferencesFragment.setParisRefreshEnabled(panel, false);

        final BaseActivity activity = owner.activity;
        final ParisUpdateCallback callback = new ParisUpdateCallback(owner, overlay, panel);
        final int handlerId = activity.getResources().getInteger(R.integer.paris_db_handler);
        final DatabaseRegistry registry = activity.databaseHandlers;
        if (registry.hasHandler(handlerId)) {
            // Unlike the OpenStreetMap refresh, this task takes only the database and the update
            // URL, with no file path or stored timestamp. The handler must be a ParisDatabase or
            // the cast throws.
            final ParisRetrieveTask task = new ParisRetrieveTask((ParisDatabase) registry.getHandler(handlerId), activity.getString(R.string.paris_read_updated_api_url));
            // The callback receives the handler id and a trailing 1 along with the
            // ParisUpdateCallback.
            final TimestampRefreshCallback timestampCallback = new TimestampRefreshCallback(activity, callback, handlerId, 1);
            activity.requestQueue.execute(task, timestampCallback);
        }
    }
}
