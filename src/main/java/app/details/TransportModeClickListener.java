/*
 * Details-screen button handler. Kind 0 selects travel mode 3, which DetailsTask requests as
 * driving, and any other kind selects trip mode 3, which sends both direction requests. Either way
 * the views are redrawn and the route is reset.
 */
package app.details;

import android.view.View;

public final class TransportModeClickListener implements View.OnClickListener {

    public final int kind; public final DetailsFragment owner;

    public TransportModeClickListener(DetailsFragment owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) { switch (kind) { case 0: owner.travelMode = 3;
                owner.updateTravelModeViews();
                owner.resetRoute();
                break;
            default: owner.tripMode = 3;
                owner.updateTripModeViews();
                owner.resetRoute();
                break; } }
}
