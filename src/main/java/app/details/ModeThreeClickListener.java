package app.details;

import android.view.View;
import android.widget.CheckBox;

import com.ni.trions.R;

/**
 * Kind 0 sets travel mode 2 (bicycling), 1 sets closest mode 3 (driving), and others follow the
 * history checkbox. The modes refresh their images; each then saves the new value.
 */
public final class ModeThreeClickListener implements View.OnClickListener {
    public final int kind;

    public final PreferencesFragment owner;

    public ModeThreeClickListener(PreferencesFragment owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                owner.travelMode = 2;
                owner.updateTravelModeImages();
                owner.activity.savePreference(R.string.saved_travel_mode, owner.travelMode);
                break;
            case 1:
                owner.closestMode = 3;
                owner.updateClosestModeImages();
                owner.activity.savePreference(R.string.saved_closest_mode, owner.closestMode);
                break;
            default:
                owner.activated = ((CheckBox) v).isChecked();
                owner.activity.savePreference(R.string.saved_is_history_activated, owner.activated);
                break;
        }
    }
}
