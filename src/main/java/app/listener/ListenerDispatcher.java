/*
 * Routes two callback kinds through one object, with the event type given at construction choosing
 * how the untyped target is cast and used. Kind 2 treats the target as a BaseActivity and handles
 * a permission-request result map: it starts location updates when all five listed permissions are
 * granted and otherwise shows a snackbar. Any other kind treats the target as an AboutFragment and
 * sets its share flag. Info-window long clicks pass the target and the marker on to
 * DefaultClusterRenderer.
 */
package app.listener;

import android.Manifest;

import androidx.activity.result.ActivityResultCallback;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import java.util.Map;

import app.details.AboutFragment;
import app.ui.ClickAction;

public final class ListenerDispatcher implements GoogleMap.OnInfoWindowLongClickListener, ActivityResultCallback {
    /**
     * Cast according to eventType inside each callback; a mismatched pair fails with
     * ClassCastException only when that callback runs.
     */
    public final Object target;
    public final int eventType;

    public ListenerDispatcher(int eventType, Object target) {
        this.eventType = eventType;
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object value) {
        switch (eventType) {
            case 2:
                BaseActivity activity = (BaseActivity) target;
                Map<String, Boolean> entries = (Map<String, Boolean>) value;
                // Both preferences are written before the result is inspected, so they are stored
                // whether or not anything was granted.
                activity.savePreference(R.string.saved_is_requesting_permissions_done, true);
                activity.savePreference(R.string.saved_last_build, 80);
                for (Map.Entry<String, Boolean> entry : entries.entrySet()) {
                    String key = entry.getKey();
                    String granted = String.valueOf(entry.getValue());
                }
                // Comparing against a boxed true treats a missing key or a null value as not
                // granted, avoiding an unboxing NullPointerException.
                Boolean trueValue = true;
                if (trueValue.equals(entries.get(Manifest.permission.INTERNET)) && trueValue.equals(entries.get(Manifest.permission.ACCESS_NETWORK_STATE)) &&
                    trueValue.equals(entries.get(Manifest.permission.ACCESS_COARSE_LOCATION)) &&
                    trueValue.equals(entries.get(Manifest.permission.ACCESS_FINE_LOCATION)) && trueValue.equals(entries.get(Manifest.permission.ACCESS_WIFI_STATE))) {
                    // Even with every listed permission granted, updates start only if the
                    // activity's own check passes; otherwise nothing happens.
                    if (activity.hasLocationPermission()) {
                        // Removes a location snackbar left from an earlier refusal before updates
                        // start.
                        if (activity.secondarySnackbar != null) {
                            activity.secondarySnackbar.dismiss();
                        }
                        activity.startLocationUpdates();
                    }
                } else {
                    onLocationUnavailable();
                }
                break;
            default:
                AboutFragment fragment = (AboutFragment) target;
                fragment.shareEnabled = true;
                break;
        }
    }

    /**
     * Kind 2: shows the activity's location snackbar, whose action asks for the permission again.
     * Also called when the location settings are not turned on.
     */
    public final void onLocationUnavailable() {
        BaseActivity activity = (BaseActivity) target;
        // If the root layout is absent nothing is shown, and secondarySnackbar keeps its previous
        // value.
        CoordinatorLayout coordinatorLayout = activity.findViewById(R.id.base_rootLayout);
        if (coordinatorLayout != null) {
            // LENGTH_INDEFINITE keeps the bar up until it is dismissed, which the granted branch
            // of onActivityResult does once location updates can start.
            activity.secondarySnackbar = Snackbar.make(coordinatorLayout, activity.getString(R.string.snack_location_title), Snackbar.LENGTH_INDEFINITE);
            activity.secondarySnackbar.setAction(activity.getString(R.string.snack_enable), new ClickAction(1, activity));
            activity.secondarySnackbar.show();
        }
    }

    @Override
    public final void onInfoWindowLongClick(Marker marker) {
        // The target must be a DefaultClusterRenderer; it and the long-clicked marker go to that
        // class's static method.
        DefaultClusterRenderer.j((DefaultClusterRenderer) target, marker);
    }
}
