package app.details;

import android.view.View;

import com.ni.trions.R;

/**
 * Click listener of the preferences screen.
 * Variant 0 selects travel mode 3 (driving), any other variant selects trip mode 1 (aller);
 * the mode images are refreshed and the new mode is saved.
 */
public final class TravelModeClickListener implements View.OnClickListener {

  public final int mode;
  public final PreferencesFragment fragment;

  public TravelModeClickListener(PreferencesFragment fragment, int mode) {
    this.mode = mode;
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    // The field is set before the image refresh and the save, since both read it. Any nonzero mode
    // takes the default branch.
    switch (mode) {
      case 0:
        fragment.travelMode = 3;
        fragment.updateTravelModeImages();
        fragment.activity.savePreference(R.string.saved_travel_mode, fragment.travelMode);
        break;
      default:
        fragment.tripMode = 1;
        fragment.updateTripModeImages();
        fragment.activity.savePreference(R.string.saved_trip_mode, fragment.tripMode);
    }
  }
}
