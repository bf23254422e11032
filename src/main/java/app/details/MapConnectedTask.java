/*
 * Runs on a scheduled executor until the map fragment is ready to act on the user's location: the
 * map exists, location permission is held, a last location is known and the map has loaded. On the
 * first ready run it moves the camera unless a deep link is being handled, then sets
 * selectionPending so later runs do no more work. It then posts UiUpdateTask kind 4 and shuts the
 * executor down.
 */
package app.details;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ni.trions.activity.BaseActivity;

import androidx.core.content.ContextCompat;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public final class MapConnectedTask implements Runnable {
    public final MapFragment mapFragment;
    public final ScheduledExecutorService executor;

    public MapConnectedTask(MapFragment mapFragment, ScheduledExecutorService executor) {
        this.mapFragment = mapFragment;
        this.executor = executor;
    }

    @Override
    public void run() {
        ExecutorService executor = this.executor;
        MapFragment mapFragment = this.mapFragment;
        try {
            if (!mapFragment.selectionPending) {
                Objects.toString(mapFragment.map);
                Objects.toString(mapFragment.activity.lastLocation);
                // Not ready yet: the executor stays alive for the next attempt
                if (mapFragment.map == null || !mapFragment.activity.hasLocationPermission()) {
                    return;
                }
                BaseActivity activity = mapFragment.activity;
                if (activity.lastLocation == null || !mapFragment.mapLoaded) {
                    return;
                }
                // While a deep link is being handled, CameraMoveTask kind 1 is skipped.
                if (!activity.handlingDeepLink) {
                    activity.runOnUiThread(new CameraMoveTask(mapFragment, 1));
                }
                // Set before the permission check. If neither fine nor coarse permission is
                // granted, permission is requested and the run returns, and the next run sees
                // selectionPending and only shuts the executor down.
                mapFragment.selectionPending = true;

                if (ContextCompat.checkSelfPermission(mapFragment.activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mapFragment.activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    mapFragment.activity.requestLocationPermission();
                    return;
                }
                mapFragment.activity.runOnUiThread(new UiUpdateTask(4, mapFragment));
            }
            // Reached only when selectionPending is true, so the executor stops after the ready
            // case or after any run that finds the selection already pending.
            executor.shutdown();
        } catch (Exception e) {
            Log.e("TRIONS_MAP", "onConnected error" + e.getMessage(), e);
        }
    }
}
