/*
 * Preference-screen button handler. Kind 0 sets closest mode 4 and any other kind sets trip mode
 * 2. Each case redraws its mode images and then saves the new value, so the stored preference
 * matches what is shown.
 */
package app.details;

import android.view.View;

import com.ni.trions.R;

public final class ModeClickListener implements View.OnClickListener {

    public final int kind; public final PreferencesFragment owner;

    public ModeClickListener(PreferencesFragment owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) { switch (kind) { case 0: owner.closestMode = 4; owner.updateClosestModeImages();

                owner.activity.savePreference(R.string.saved_closest_mode,
                        owner.closestMode);
                break;
            default: owner.tripMode = 2;
                owner.updateTripModeImages();
                owner.activity.savePreference(R.string.saved_trip_mode,
                        owner.tripMode);
                break; } }
}
