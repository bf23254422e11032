package app.details;

import android.view.View;

import ui.SearchBarController;

/**
 * The payload type depends on kind. Kinds 0 and 1 need a DetailsFragment and any other kind a
 * SearchBarController, or the cast throws.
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
                mFragment.updateTravelModeUi();
                mFragment.refreshDetails();
                break;
            case 1: final DetailsFragment fragmentRef = (DetailsFragment) payload; fragmentRef.zoomToBounds();
                break;
            default: final SearchBarController mBarController = (SearchBarController) payload;
                // Results refresh only when a search field exists. Null text just skips the
                // clearing step.
                if (mBarController.searchField != null) {
                    if (mBarController.searchField.getText() != null) {
                        mBarController.searchField.getText().clear(); }

                    mBarController.refreshResults(); }
                break; } }
}
