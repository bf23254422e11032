package app.details;

import android.view.View;

/**
 * Installed on a disabled image so that any earlier click action is replaced.
 */
public final class NoOpClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // it is used for an image in some cases, but it should not do anything.
    }
}
