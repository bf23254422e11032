/*
 * Updates the map screen's autocomplete field on the UI thread. Action 0 writes the selected
 * item's address through setTextWithoutDropDown. Any other action empties the field and shows its
 * loading indicator, as GeocodeTask does before a lookup. A null view from getAutoCompleteView is
 * skipped in both cases.
 */
package app.details;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.ni.trions.autocomplete.DelayAutoCompleteTextView;

public final class MapTextTask implements Runnable {

    public final int action;
    public final MapFragment fragment;

    public MapTextTask(MapFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        DelayAutoCompleteTextView textView;
        switch (action) {
            case 0:
                String addressText = fragment.selectedItem.address;
                textView = fragment.getAutoCompleteView();
                if(textView != null)
                    textView.setTextWithoutDropDown(addressText);
                break;
            default:
                LatLng loading = MapFragment.DEFAULT_LOCATION;
                textView = fragment.getAutoCompleteView();
                if(textView != null) {
                    textView.setText("");
                    textView.loadingIndicator.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
