/*
 * Handles a tap on a place suggestion in the map's search box. It records the entry in search
 * history when history is activated, shows its address in the box, hides the keyboard and moves
 * focus to the map, then resolves the place. An entry without a Google place ID falls back to a
 * text search through startSearch. Any other entry is fetched from the Places client, with the
 * outcome going to PlaceFetchSuccessListener or to VoteResultListener kind 2.
 */
package app.details;

import android.view.View;
import android.widget.AdapterView;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.ni.trions.autocomplete.DelayAutoCompleteTextView;

import app.places.SearchEntry;

import java.util.Arrays;
import java.util.List;

public final class PlaceSuggestionClickListener implements AdapterView.OnItemClickListener {
    public final MapFragment fragment;

    public PlaceSuggestionClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MapFragment fragment = this.fragment;
        SearchEntry item = (SearchEntry) adapterView.getItemAtPosition(position);
        String title = item.address;
        if (fragment.activity.isHistoryActivated()) {
            fragment.searchHistory.saveEntry(item);
        }
        DelayAutoCompleteTextView searchView = fragment.getAutoCompleteView();
        if (searchView != null) {
            searchView.setText(title);
            searchView.clearFocus();
        }
        fragment.activity.hideKeyboard();
        fragment.getMapView().requestFocus();
        if (item.googleId == null) {
            fragment.startSearch(title);
        } else {
            // The place's result updates the history entry of searchQuery.
            fragment.searchQuery = title;
            // Only these four fields are requested, so Place getters for any other field return
            // null on the fetched result.
            List list = Arrays.asList(new Place.Field[]{Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG,
                    Place.Field.ADDRESS});
            FetchPlaceRequest request = FetchPlaceRequest.builder(item.googleId, list).build();
            fragment.activity.placesClient.fetchPlace(request)
                    .addOnSuccessListener(new PlaceFetchSuccessListener(fragment))
                    .addOnFailureListener(new VoteResultListener(fragment, title, 2));
        }
    }
}
