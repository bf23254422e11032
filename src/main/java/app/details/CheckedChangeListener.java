/*
 * Responds to a compound button's checked change by enabling or disabling one database handler on
 * the host fragment, chosen by an integer resource. It then passes the same flag and the anchor
 * view to the fragment's static refresh setter.
 */
package app.details;

import android.view.View;
import android.widget.CompoundButton;

import com.ni.trions.R;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final PreferencesFragment host;
    public final View anchorView;

    public CheckedChangeListener(final PreferencesFragment host, final View anchorView) {
        this.host = host;
        this.anchorView = anchorView;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        this.host.setDatabaseHandlerEnabled(this.host.getResources().getInteger(R.integer.paris_db_handler), isChecked);
        PreferencesFragment.setParisRefreshEnabled(this.anchorView, isChecked);
    }
}
