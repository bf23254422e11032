/*
 * Click handler whose action and payload type depend on kind. Kind 0 switches the details fragment
 * to travel mode 4 and resets its route. Kind 1 starts zooming to bounds. Any other kind clears a
 * map fragment's search box and reclusters.
 */
package app.details;

import android.view.View;

/**
 * The payload type depends on kind. Kinds 0 and 1 need a DetailsFragment and any other kind a
 * MapFragment, or the cast throws.
 */
public final class InputClickListener implements View.OnClickListener {

    public final int kind; public final Object payload;

    public InputClickListener(int kind, Object payload) {
        super();
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) { switch (kind) { case 0: final DetailsFragment mFragment = (DetailsFragment) payload; mFragment.travelMode = 4;
                mFragment.updateTravelModeViews();
                mFragment.resetRoute();
                break;
            case 1: final DetailsFragment fragmentRef = (DetailsFragment) payload; fragmentRef.startZoomToBounds();
                break;
            default: final MapFragment mBarController = (MapFragment) payload;
                // Clearing and reclustering happen only when the autocomplete view exists.
                // refreshClusters is called with null even when the text was already null.
                if (mBarController.getAutoCompleteView() != null) {
                    if (mBarController.getAutoCompleteView().getText() != null) {
                        mBarController.getAutoCompleteView().getText().clear(); }

                    mBarController.refreshClusters(null); }
                break; } }
}
