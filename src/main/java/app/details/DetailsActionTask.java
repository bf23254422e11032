/*
 * Dispatches one of several small jobs by action code. Action 0 checks location permission on the
 * details screen, starts route and address work, and stops its executor once a location permission
 * is granted. Action 1 draws a route polyline and fills in distance and duration. Action 2 moves
 * the map camera to the selected item and hands off to CameraCallback. Any other code passes the
 * argument to a TaskCallback target. target and argument are cast per action, so their types must
 * match the code.
 */
package app.details;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.ni.trions.R;

import app.tasks.TaskExecutor;
import app.util.ViewUtils;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Simple Class implementing the {@link Runnable#run()} interface.
 *
 * Multiple instances are used in the DetailsFragment and MapFragment classes.
 */
public final class DetailsActionTask implements Runnable {

    /**
     * Selects the branch in run: 0, 1, 2, or any other value for the callback path.
     */
    public final int action;
    /**
     * Types by action: 0 is (DetailsFragment, ScheduledExecutorService), 1 is (DetailsFragment,
     * PolylineOptions), 2 is (MapFragment, ScheduledExecutorService), and any other is
     * (TaskCallback, result value).
     */
    public final Object target, argument;

    public DetailsActionTask(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // str stays empty for durations under an hour, so no hours part is printed.
        String str = "";
        switch (action) {
            case 0:
                detailsLocCheck((DetailsFragment) target, (ScheduledExecutorService) argument);
                break;
            case 1: {
                DetailsFragment detailsFragment = (DetailsFragment) target;
                PolylineOptions options = (PolylineOptions) argument;
                GoogleMap map = detailsFragment.map;
                Polyline polyline = map.addPolyline(options);
                // Polylines accumulate in the fragment's list across calls, including calls made
                // before the totals are shown.
                detailsFragment.polylines.add(polyline);
                // Trip mode 3 waits until at least two routes have arrived before showing
                // totals. Every other mode shows them after the first polyline.
                if (detailsFragment.tripMode != 3 || detailsFragment.legCount >= 2) {
                    detailsFragment.startZoomToBounds();
                    detailsFragment.showPending = true;
                    detailsFragment.updateBoundsUi();
                    String distanceText = "(" + ViewUtils.formatDistance(detailsFragment.activity, detailsFragment.distance) + ")";
                    detailsFragment.activity.findViewById(R.id.details_loading_distance).setVisibility(View.GONE);
                    detailsFragment.activity.findViewById(R.id.details_image_duration).setVisibility(View.VISIBLE);
                    ((TextView) detailsFragment.activity.findViewById(R.id.details_tv_dist_path)).setText(distanceText);
                    Context context = detailsFragment.activity;
                    double duration = detailsFragment.duration;
                    String durationText;
                    // Under a minute, seconds are rounded up; for example 42.3 becomes 43.
                    if (duration < 60.0) {
                        durationText = (int) Math.ceil(duration) + " " + context.getString(R.string.unity_secondes);
                    } else {
                        // Example: 5000 seconds gives hours 1.39 and wholeHours 1, and minutes
                        // ceil(83.33 % 60) = 24, so the text is "1 <hours> 24 <minutes>". 600
                        // seconds leaves str empty and gives "10 <minutes>". 3599 seconds gives 60
                        // minutes.
                        double hours = duration / 3600.0;
                        int wholeHours = (int) Math.floor(hours);
                        if (hours >= 1.0)
                            str = wholeHours + " " + context.getString(R.string.unity_hours);
                        // When wholeHours is 0, str is empty and no separating space is added.
                        durationText = (wholeHours != 0 ? str + " " : str) + (int) Math.ceil(duration / 60.0 % 60.0) + " "
                                + context.getString(R.string.unity_minutes);
                    }
                    ((TextView) detailsFragment.activity.findViewById(R.id.details_tv_duration)).setText(durationText);
                    // getHeight gives the size from the last layout pass, taken after the texts
                    // above were set.
                    detailsFragment.topHeight = ((LinearLayout) detailsFragment.activity.findViewById(R.id.details_layout_top)).getHeight();
                }
                break;
            }
            case 2:
                MapFragment mapFragment = (MapFragment) target;
                // Below zoom 15 the camera is sent to zoom 15; at 15 or above null is passed for
                // the zoom. Both paths use CameraCallback, so the details screen opens when the
                // move ends.
                if(mapFragment.map.getCameraPosition().zoom < 15f)
                    mapFragment.refreshCameraPosition(mapFragment.selectedItem.position, 15f, new CameraCallback(mapFragment));
                else
                    mapFragment.refreshCameraPosition(mapFragment.selectedItem.position, null, new CameraCallback(mapFragment));

                ((ScheduledExecutorService)argument).shutdown();
                break;
            // The callback runs on whichever thread executes this task.
            default:
                ((TaskExecutor.TaskCallback)target).onResult(argument);
                break;
        }
    }

    /**
     * Returns without shutting the executor down until the map exists, the fragment is resumed and
     * a location permission is granted, so repeated runs can recheck.
     */
    private void detailsLocCheck(DetailsFragment fragm, ScheduledExecutorService executor) {
        try { if(fragm.map != null && fragm.isResumed()) {
            // Without permission the distance, elevation and mode sections are hidden and the
            // executor keeps running, so a later run can show them.
            if (!fragm.activity.hasLocationPermission()) {
                fragm.activity.findViewById(R.id.details_loading_distance).setVisibility(View.GONE);
                fragm.activity.findViewById(R.id.details_loading_elevation).setVisibility(View.GONE);
                fragm.activity.findViewById(R.id.details_layout_mode).setVisibility(View.GONE);
                fragm.activity.findViewById(R.id.details_layout_distance_and_elevation).setVisibility(View.GONE);
            }
            else {
                fragm.activity.findViewById(R.id.details_layout_mode).setVisibility(View.VISIBLE);
                fragm.activity.findViewById(R.id.details_layout_distance_and_elevation).setVisibility(View.VISIBLE);
                if(!fragm.routeFailed)
                    fragm.activity.findViewById(R.id.details_layout_distance_and_elevation).setVisibility(View.VISIBLE);

                // Any secondary snackbar still showing is dismissed once permission is available.
                BaseTransientBottomBar snackbar = fragm.activity.secondarySnackbar;
                if(snackbar != null && snackbar.isShown())
                    snackbar.dismiss();

                // The route reset is skipped once elevationRequested is set.
                if(!fragm.elevationRequested) {
                    // routeLoaded makes sure resetRoute starts only once across repeated runs.
                    if(!fragm.routeLoaded) {
                        fragm.routeLoaded = true;
                        fragm.resetRoute();
                    }
                }

                // An empty address starts polling for one, but only while pollStarted is false.
                if(fragm.selectedEntry.address.equals("") && !fragm.pollStarted) fragm.startPolling();

                // Either fine or coarse location permission is enough to post MapResetTask action
                // 0 and stop the executor.
                if(ContextCompat.checkSelfPermission(fragm.activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(fragm.activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    fragm.activity.runOnUiThread(new MapResetTask(fragm, 0));
                    executor.shutdown();
                }
            }
        } } catch (Exception e) {
            // Catching here keeps an exception from escaping run.
            Log.e("TRIONS_DETAILS", "error map setting loc enabled: " + e.getMessage() + " , " + e.getLocalizedMessage(), e);
        }
    }
}
