/*
 * Reacts to the OpenStreetMap switch. It enables or disables the database handler whose id is the
 * osm_db_handler resource, then sets the OpenStreetMap refresh panel to the same checked state.
 */
package app.details;

import android.view.View;
import android.widget.CompoundButton;

import com.ni.trions.R;

public final class OsmToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final PreferencesFragment owner;

    public final View panel;

    public OsmToggleListener(PreferencesFragment owner, View panel) {
        super();
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.setDatabaseHandlerEnabled(owner.getResources().getInteger(R.integer.osm_db_handler),
                isChecked);
        // The panel's enabled state follows the switch on every change.
        PreferencesFragment.setOpenStreetMapRefreshEnabled(panel, isChecked); }
}
