/*
 * Handles two detail screens' buttons, chosen by kind. Kind 0, the About screen's licence row,
 * gives haptic feedback and swaps in LicenceFragment. Any other kind, the Street View close
 * button, presses back on the host activity.
 */
package app.details;

import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ni.trions.R;

public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final BaseDetailFragment owner;

    public NavigationClickListener(BaseDetailFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            AboutFragment about = (AboutFragment) owner;
            if (about.getActivity() != null) {
                // VibratorManager exists from API 31. The one-shot effect lasts anim_time
                // milliseconds, and -1 is VibrationEffect.DEFAULT_AMPLITUDE.
                if (Build.VERSION.SDK_INT >= 31) {
                    ((VibratorManager) about.getActivity().getSystemService("vibrator_manager"))
                            .getDefaultVibrator()
                            .vibrate(VibrationEffect.createOneShot(about.getResources()
                            .getInteger(R.integer.anim_time), -1));
                } else {
                    ((Vibrator) about.getActivity().getSystemService("vibrator"))
                            .vibrate(about.getResources().getInteger(R.integer.anim_time));
                }
            }
            FragmentManager supportFragmentManager = about.activity.getSupportFragmentManager();
            // Both animations are set before the transaction, and LicenceFragment's onCreate keeps
            // a preset enter animation, so About slides up and out while the licence slides up and
            // in.
            about.loadExitAnimation(R.anim.push_up_out);
            BaseDetailFragment licence = new LicenceFragment();
            // The activity is assigned directly so the new fragment can load its enter animation
            // before it is attached.
            licence.activity = about.activity;
            licence.loadEnterAnimation(R.anim.push_up_in);
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.base_content_frame, licence, "TRIONS_LICENCE");
            transaction.commit();
            return;
        }

        Fragment fragment = (StreetViewFragment) owner;
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
