/*
 * Starts a manual OpenStreetMap refresh. It spins the overlay and disables the refresh panel. When
 * the activity has the OSM database handler registered, it queues an OsmRetrieveTask whose result
 * goes through OsmTimestampCallback, which is given an OsmUpdateCallback that restores the overlay
 * and panel.
 */
package app.details;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.places.DatabaseRegistry;
import app.places.OsmDatabase;
import app.tasks.OsmRetrieveTask;
import callbacks.OsmTimestampCallback;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

public final class OsmUpdateClickListener implements View.OnClickListener {

    public final PreferencesFragment owner; public final ImageView overlay; public final View panel;

    public OsmUpdateClickListener(PreferencesFragment owner, ImageView overlay, View panel) {
        super();
        this.owner = owner;
        this.overlay = overlay;
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        final Animation animation = AnimationUtils.loadAnimation(owner.getContext(), R.anim.rotate); overlay.startAnimation(animation); PreferencesFragment.setOpenStreetMapRefreshEnabled(panel, false);

        final BaseActivity activity = owner.activity;
        final OsmUpdateCallback callback = new OsmUpdateCallback(owner, overlay, panel);
        final int handlerId = activity.getResources().getInteger(R.integer.osm_db_handler);
        final DatabaseRegistry registry = activity.databaseHandlers;
        if (registry.hasHandler(handlerId)) {
            // The task receives the database file's absolute path, resolved from the handler's
            // databaseName through getDatabasePath.
            final String absolutePath = activity.getDatabasePath(registry.getHandler(handlerId).databaseName).getAbsoluteFile().getAbsolutePath();
            // The registered handler must be an OsmDatabase or this cast throws. The saved
            // last-update timestamp is passed as well, defaulting to -1 when none has been stored.
            final OsmRetrieveTask task = new OsmRetrieveTask((OsmDatabase) registry.getHandler(handlerId), activity.getString(R.string.openstreetmap_read_updated_api_url),
                    absolutePath, activity.getLongPreference(R.string.saved_openstreetmap_last_update_timestamp, -1L));
            // The timestamp callback receives the handler id along with the OsmUpdateCallback.
            final OsmTimestampCallback timestampCallback = new OsmTimestampCallback(activity, callback, handlerId);
            activity.requestQueue.execute(task, timestampCallback);
        } }
}
