/*
 * Runs a map-screen action on the UI thread. Action 0 shows the activity's URI error, as
 * ArgumentTask does when a deep-linked id is missing. Any other value centres the camera on the
 * activity's last location at zoom 14.
 */
package app.details;

import com.google.android.gms.maps.model.LatLng;

public final class CameraMoveTask implements Runnable {

    public final int action;
    public final MapFragment fragment;

    public CameraMoveTask(MapFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                LatLng loading = MapFragment.DEFAULT_LOCATION;
                fragment.activity.showUriError();
                break;
            default:
                loading = MapFragment.DEFAULT_LOCATION;
                // lastLocation must be non-null here, or the call throws.
                fragment.refreshCameraPosition(new LatLng(fragment.activity.lastLocation.getLatitude(), fragment.activity.lastLocation.getLongitude()), 14f, null);
                break;
        }
    }
}
