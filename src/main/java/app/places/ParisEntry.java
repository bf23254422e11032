/*
 * GeolocatedDbEntry with a state string read from _etat; equality adds a null-tolerant state
 * comparison to the inherited one.
 */
package app.places;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.ni.trions.R;

import java.util.Objects;

public final class ParisEntry extends GeolocatedDbEntry
{
    public String state = "";

    @Override
    public void onPrepare() {}

    @Override
    public void populate(Cursor cursor, EntryDatabaseHelper<? extends DbEntry> handler)
    {
        bindHandler(handler);
        key = cursor.getString(0);
        state = cursor.getString(1);
        double lat = cursor.getDouble(2);
        double lon = cursor.getDouble(3);
        position = new LatLng(lat, lon);
        setAddress(cursor.getString(4));
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
        {
            return false;
        }

        if (other == this)
        {
            return true;
        }

        if (!(other instanceof ParisEntry))
        {
            return false;
        }

        final ParisEntry o = (ParisEntry) other;

        return super.equals(o) &&
                Objects.equals(this.state, o.state);
    }

    @Override
    public int hashCode()
    {
        // Mixes key and state: with key.hashCode() of 1 and a null state, which hashes to 0, the
        // result is (1 + 2759) * 89 = 245640.
        int h = key.hashCode() + 2759;
        return h * 89 + Objects.hashCode(state);
    }

    public boolean isInService(Context ctx)
    {
        // True only for a non-empty state that differs, ignoring case, from the
        // R.string.paris_en_service text; a null or empty state gives false.
        return state != null && !state.isEmpty() && !state.equalsIgnoreCase(ctx.getString(R.string.paris_en_service));
    }
}
