package app.details;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

/**
 * Centers the map on the place of a picked suggestion and shows its address.
 */
public final class PlaceFetchSuccessListener implements OnSuccessListener<FetchPlaceResponse> {
    public final MapFragment fragment;

    public PlaceFetchSuccessListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(FetchPlaceResponse response) {
        Place place = response.getPlace();
        fragment.showSearchResult(place.getLatLng(), place.getAddress(), place.getId());
    }
}
