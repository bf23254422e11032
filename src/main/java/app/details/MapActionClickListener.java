/*
 * Handles four map-related buttons on the details screen by kind. Kind 0 centers the camera on the
 * selected entry. Kind 1 switches to travel mode 2, which DetailsTask requests as bicycling, and
 * resets the route. Kind 2 opens a Street View fragment. Any other kind switches to trip mode 2
 * and resets the route.
 */
package app.details;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.ni.trions.R;

public final class MapActionClickListener implements View.OnClickListener {

    public final int kind; public final DetailsFragment owner;

    public MapActionClickListener(DetailsFragment owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) { switch (kind) { case 0: if (((TextView) owner.activity.findViewById(R.id.details_tv_approx_address)).getText().length() != 0) {
                    owner.map.animateCamera(owner.map.getCameraPosition().zoom > 15.0F ? CameraUpdateFactory.newLatLng(owner.selectedEntry.position) : CameraUpdateFactory.newLatLngZoom(owner.selectedEntry.position,
                            15.0F),
                            owner.getResources().getInteger(R.integer.anim_time),
                            null); }
                break;
            case 1: owner.travelMode = 2;
                owner.updateTravelModeViews();
                owner.resetRoute();
                break;
            // The details fragment's exit animation is set before the transaction, so it plays
            // when the Street View fragment replaces it.
            case 2: owner.loadExitAnimation(R.anim.push_left_out);

                final StreetViewFragment streetViewFragment = new StreetViewFragment(); streetViewFragment.activity = owner.activity;
                // The entry's position is passed under the key position for the new fragment to
                // read.
                final Bundle args = new Bundle(); args.putParcelable("position", owner.selectedEntry.position); streetViewFragment.setArguments(args);
                streetViewFragment.loadEnterAnimation(R.anim.push_left_in);

                final FragmentManager fragmentManager = owner.activity.getSupportFragmentManager(); final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); fragmentTransaction.replace(R.id.base_content_frame,
                        streetViewFragment,
                        "TRIONS_STREETVIEW");
                // Adding the transaction to the back stack lets Back return to the details
                // fragment.
                fragmentTransaction.addToBackStack("TRIONS_STREETVIEW");
                fragmentTransaction.commit(); break;
            default: owner.tripMode = 2;
                owner.updateTripModeViews();
                owner.resetRoute();
                break; } }
}
