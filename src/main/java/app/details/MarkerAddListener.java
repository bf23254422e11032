/*
 * Dialog button handler that submits a map marker to the collaborative service. It reads the
 * marker's position and the fragment's pending text. A signed-out user gets an error dialog. For a
 * signed-in user, an add request with the API URL, account id and an auth value from app metadata
 * is queued with CollaborativeAckCallback action 0. Either way, the fragment's location marker is
 * removed afterwards if one exists.
 */
package app.details;

import android.content.DialogInterface;

import com.google.android.gms.maps.model.Marker;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import app.tasks.CollaborativeAddTask;
import callbacks.CollaborativeAckCallback;

public final class MarkerAddListener implements DialogInterface.OnClickListener {

    /**
     * The owner is used here only to reach its fragment.
     */
    public final MapFragment.MarkerOwner owner;
    public final Marker marker;

    public MarkerAddListener(MapFragment.MarkerOwner owner, Marker marker) {
        this.owner = owner;
        this.marker = marker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MapFragment fragment = owner.fragment;
        BaseActivity activity = fragment.activity;
        final Double latitude = marker.getPosition().latitude;
        final Double longitude = marker.getPosition().longitude;
        String text = fragment.pendingText;
        // Signed-in is judged only by userAccount being non-null.
        if ((activity.userAccount != null) == false) {
            activity.showErrorDialog(R.string.collaborative_not_signed_in, R.drawable.ic_add);
        } else {
            String apiUrl = activity.getString(R.string.collaborative_add_api_url);
            String accountId = activity.getAccountId();
            CollaborativeAddTask addMarkerTask = new CollaborativeAddTask(latitude, longitude, text, apiUrl, accountId, activity.getMetadataString("collaborative_api_auth"));
            CollaborativeAckCallback ackCallback = new CollaborativeAckCallback(activity, 0);
            activity.requestQueue.execute(addMarkerTask, ackCallback);
        }
        Marker locationMarker = fragment.locationMarker;
        // pendingText is cleared only when a location marker exists; with none it is left as is.
        if (locationMarker != null) {
            locationMarker.remove();
            fragment.pendingText = null;
        }
    }
}
