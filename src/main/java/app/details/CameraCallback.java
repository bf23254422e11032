/*
 * Reacts to the end of a map camera move toward the selected item. On finish it packs the item's
 * source version and key into a Bundle and tears down any existing details fragment under the same
 * tag. It then replaces the main content frame with a new DetailsFragment, using slide animations
 * and a back-stack entry. Finish and cancel both clear the map fragment's itemSelected flag, which
 * ArgumentTask sets before the move starts.
 */
package app.details;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.ni.trions.R;
import com.ni.trions.activity.BaseActivity;

import java.util.Objects;

public final class CameraCallback implements GoogleMap.CancelableCallback {

    public final MapFragment fragment;

    public CameraCallback(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        Bundle detailsArguments = new Bundle();
        MapFragment mapFragment = fragment;
        detailsArguments.putInt(mapFragment.getString(R.string.intent_extra_source), mapFragment.selectedItem.dbVersion);
        Objects.toString(mapFragment.selectedItem.key);
        mapFragment.selectedItem.key.getClass();
        // The id is stored with its own type: String and Integer keys use putString or putInt
        // under the same extra name, and a key of any other type is left out of the arguments.
        if (mapFragment.selectedItem.key instanceof String)
            detailsArguments.putString(mapFragment.getString(R.string.intent_extra_id), (String) mapFragment.selectedItem.key);
        else if (mapFragment.selectedItem.key instanceof Integer)
            detailsArguments.putInt(mapFragment.getString(R.string.intent_extra_id), (Integer) mapFragment.selectedItem.key);
        detailsArguments.toString();

        BaseActivity activity = mapFragment.activity;
        // The old fragment's onStop and onDestroy are called directly before the transaction
        // replaces it.
        DetailsFragment fragment = (DetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("TRIONS_DETAILS");
        if(fragment != null) {
            fragment.onStop();
            fragment.onDestroy();
        }

        DetailsFragment newFragment = new DetailsFragment();
        // The new fragment gets the activity reference assigned directly, before the transaction
        // attaches it.
        newFragment.activity = activity;
        newFragment.setArguments(detailsArguments);

        if (activity.getMapFragment() != null)
            activity.getMapFragment().loadExitAnimation(R.anim.push_left_out);
        newFragment.loadEnterAnimation(R.anim.push_left_in);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.base_content_frame, newFragment, "TRIONS_DETAILS");
        // The back-stack entry lets back navigation return to the previous screen.
        transaction.addToBackStack("TRIONS_DETAILS");
        transaction.commit();

        // Reset after commit so a later selection can start a new camera move.
        mapFragment.itemSelected = false;
    }

    @Override
    public void onCancel() {
        fragment.itemSelected = false;
    }
}
