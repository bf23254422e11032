package app.details;

import android.view.View;

/**
 * Kind 0 picks travel mode 1, which DetailsTask treats as walking. Kind 1 folds or unfolds the
 * top panel, and other kinds pick trip mode 1, the closest route only.
 */
public final class DetailsModeClickListener implements View.OnClickListener {

    public final int kind;
    public final DetailsFragment owner;

    public DetailsModeClickListener(DetailsFragment owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) { switch (kind) { case 0: owner.travelMode = 1;
                owner.updateTravelModeViews();
                owner.resetRoute();
                break;
            case 1: owner.toggleTopLayout();
                break;
            default: owner.tripMode = 1;
                owner.updateTripModeViews();
                owner.resetRoute();
                break; } }
}
