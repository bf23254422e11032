package tasks;

import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLng;
import com.ni.trions.R;

import app.details.DetailsFragment;
import app.details.ResponseHandler;
import app.tasks.ServerTask;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Runs for a DetailsFragment. Kind 3 runs on the given executor and asks for the address of the
 * selected entry, which ResponseHandler action 0 receives. Any other kind moves the map camera
 * by the given update and must run on the UI thread.
 */
public final class PollTask implements Runnable {
    public final int kind;
    public final DetailsFragment owner;
    public final Object argument;

    public PollTask(int kind, DetailsFragment owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                ScheduledExecutorService executor = (ScheduledExecutorService) argument;
                try {
                    if (owner.isAdded()) {
                        // Without a network nothing is sent and the schedule keeps running.
                        if (!owner.activity.isNetworkAvailable()) {
                            return;
                        }
                        LatLng position = owner.selectedEntry.position;
                        String url = owner.getString(R.string.google_apis_geocode_latlng_url)
                                + position.latitude + "," + position.longitude + "&"
                                + owner.getString(R.string.google_api_key_keyword)
                                + owner.activity.getMetadataString("google_maps_API_key");
                        // The raised counter is the request index; ResponseHandler drops older ones.
                        owner.activity.requestQueue.execute(new ServerTask(++owner.markerStep, url),
                                new ResponseHandler(owner, 0));
                    }
                    executor.shutdown();
                } catch (Exception e) {
                    Log.e("TRIONS_DETAILS", "getAddress error: " + e.getMessage(), e);
                }
                break;
            default:
                owner.map.animateCamera((CameraUpdate) argument,
                        owner.getResources().getInteger(R.integer.anim_time), null);
                break;
        }
    }
}
