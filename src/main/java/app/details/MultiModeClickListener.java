/*
 * Preference button handler that sets one mode value per kind. Kind 0 sets travel mode 4, kind 1
 * sets closest mode 1, and any other kind sets trip mode 3, which DetailsTask treats as requesting
 * both routes. Each case redraws its images and then saves the value.
 */
package app.details;

import android.view.View;

import com.ni.trions.R;

public final class MultiModeClickListener implements View.OnClickListener {
    public final int kind;

    public final PreferencesFragment owner;

    public MultiModeClickListener(PreferencesFragment owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (kind) { case 0: owner.travelMode = 4; owner.updateTravelModeImages();

                owner.activity.savePreference(R.string.saved_travel_mode, owner.travelMode);
                break;
            case 1: owner.closestMode = 1; owner.updateClosestModeImages();

            owner.activity.savePreference(R.string.saved_closest_mode, owner.closestMode);
                break;
            default: owner.tripMode = 3; owner.updateTripModeImages();
            owner.activity.savePreference(R.string.saved_trip_mode, owner.tripMode);
                break; } }
}
