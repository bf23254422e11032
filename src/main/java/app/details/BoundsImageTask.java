/*
 * Sets the details screen's bounds image to an active or inactive state. With bounds available it
 * is tinted dark primary, made clickable and wired to DetailsActionClickListener action 1.
 * Otherwise it is tinted grey, disabled and given a listener that does nothing.
 */
package app.details;

import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.ni.trions.R;

public final class BoundsImageTask implements Runnable {

    public final DetailsFragment fragment;
    public final boolean boundsAvailable;

    public BoundsImageTask(DetailsFragment fragment, boolean boundsAvailable) {
        this.fragment = fragment;
        this.boundsAvailable = boundsAvailable;
    }

    @Override
    public void run() {
        DetailsFragment fragment = this.fragment;
        ImageView boundsImageView = (ImageView) fragment.activity.findViewById(R.id.details_bounds_image);
        if (boundsAvailable) {
            boundsImageView.setColorFilter(ResourcesCompat.getColor(fragment.getResources(), R.color.colorPrimaryDark, fragment.activity.getTheme()));
            boundsImageView.setClickable(true);
            boundsImageView.setEnabled(true);
            boundsImageView.setOnClickListener(new DetailsActionClickListener(fragment, 1));
        } else {
            boundsImageView.setColorFilter(ResourcesCompat.getColor(fragment.getResources(), R.color.colorPrimaryGrey, fragment.activity.getTheme()));
            boundsImageView.setClickable(false);
            boundsImageView.setEnabled(false);
            // Replacing the listener, and not only disabling the view, drops any action-1 listener
            // attached by an earlier enabled state.
            boundsImageView.setOnClickListener(new NoOpClickListener());
        }
    }
}
