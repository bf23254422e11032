/*
 * Background job for the details screen that is run on a ScheduledExecutorService, with two jobs
 * chosen by kind. Kind 0 requests directions between the user's last location and the selected
 * entry, using the fragment's travel and trip modes, and queues them on the activity's request
 * queue. Any other kind builds a camera update that fits the stored bounds and posts it to the UI
 * thread. Each job calls executor.shutdown only after its work is handed off, so the early exits
 * leave the executor running.
 */
package app.details;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ni.trions.R;

import app.manager.ClosestMarkerManager;
import app.tasks.ServerTask;
import tasks.PollTask;
import actions.ControllerHolder;

import java.util.concurrent.ScheduledExecutorService;

public final class DetailsTask implements Runnable { public final DetailsFragment owner;

    public final int kind; public final ScheduledExecutorService executor;

    public DetailsTask(DetailsFragment owner, ScheduledExecutorService executor, int kind) {        super();
        this.kind = kind;
        this.owner = owner;
        this.executor = executor;

    }

    @Override
    public void run() { switch (kind) { case 0: try { if (owner.isAdded()) {

                        // Without a known location there is nothing to route from, and returning
                        // here also skips the shutdown below.
                        final Location location = owner.activity.lastLocation;
                        if (location == null) {
                            return; }

                        // Travel mode 1 maps to walking, 2 to bicycling and 3 to driving. Any
                        // other value, such as 4, leaves mode null, and null is passed on.
                        String mode = null;
                        if (owner.travelMode != 1) { switch (owner.travelMode) {
                                case 2: mode = owner.getString(R.string.google_apis_bicycling);
                                    break;
                                case 3: mode = owner.getString(R.string.google_apis_driving);
                                    break; } } else { mode = owner.getString(R.string.google_apis_walking); }

                        if (!owner.activity.isNetworkAvailable()) {
                            return; }

                        // Trip modes 2 and 3 send a request with the entry's position first and
                        // the user's location second.
                        if ((owner.tripMode == 2) || (owner.tripMode == 3)) {

                            // routeStep is pre-incremented, so each queued request gets a number
                            // one above the previous one. ControllerHolder kind 3 receives the
                            // result.
                            final String tripUrl = ClosestMarkerManager.buildDirectionsUrl(  owner.activity, mode,
                                    owner.selectedEntry.position.latitude,
                                    owner.selectedEntry.position.longitude,
                                    location.getLatitude(),
                                    location.getLongitude()
                            );

                            (  owner.activity.requestQueue).execute(new ServerTask(  ++owner.routeStep,
                                    tripUrl),
                                    new ControllerHolder(3, owner));
                        }

                        // Trip modes 1 and 3 send a request with the points in the reverse order,
                        // so mode 3 queues both requests.
                        if ((owner.tripMode == 1) || (owner.tripMode == 3)) {

                            // requestStep is counted separately from routeStep, and
                            // ActivityCallback kind 1 receives this result.
                            final String closestUrl = ClosestMarkerManager.buildDirectionsUrl(  owner.activity, mode,
                                    location.getLatitude(),
                                    location.getLongitude(),
                                    owner.selectedEntry.position.latitude,
                                    owner.selectedEntry.position.longitude
                            );

                            (  owner.activity.requestQueue).execute(new ServerTask(  ++owner.requestStep,
                                    closestUrl),
                                    new ActivityCallback(1, owner));
                        } }
                    // Any exception is logged under the TRIONS_DETAILS tag, and shutdown is
                    // skipped in that case.
                    executor.shutdown(); } catch (final Exception e) { Log.e("TRIONS_DETAILS", "getDirectionAsync: error direction: " + e.getMessage() + " , " + e.getLocalizedMessage(), e); }
                break;

            default: try {
                    // All four conditions must hold: a map, a resumed fragment, a bounds builder
                    // and a loaded map. Otherwise nothing happens. Padding is 10% of the shorter
                    // map side, floored, so a 1080 by 1920 view gives floor(108.0) = 108 pixels.
                    if (  owner.map != null && owner.isResumed() && owner.bounds != null && (  owner.mapLoaded)) { final int padding = (int) Math.round(Math.floor(Math.min(owner.getMapView().getWidth(),
                                owner.getMapView().getHeight()) * 0.1));

                        final LatLngBounds bounds = owner.bounds.build();

                        bounds.toString(); owner.getMapView().getWidth();
                        ( owner.getMapView()).getHeight();
                        final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                        // zoomRequested is already true when PollTask kind 4 runs with this update
                        // on the UI thread.
                        owner.zoomRequested = true;
                        owner.activity.runOnUiThread(new PollTask(4, owner,
                                update));

                        executor.shutdown(); } } catch (final Exception e) { Log.e("TRIONS_DETAILS", "zoombounds error: " + e.getMessage() + " , " + e.getLocalizedMessage(), e); }
                break; } }

}
