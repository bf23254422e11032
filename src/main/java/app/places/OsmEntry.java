/*
 * Fills a GeolocatedDbEntry from one entry_table row: binds the handler, takes column 0 as key,
 * columns 1 and 2 as latitude and longitude, and column 3 as address.
 */
package app.places;

import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

public final class OsmEntry extends GeolocatedDbEntry
{
    @Override
    public void onPrepare() {}

    @Override
    public void populate(Cursor cursor, EntryDatabaseHelper<? extends DbEntry> handler)
    {
        bindHandler(handler);
        key = cursor.getString(0);
        double lat = cursor.getDouble(1);
        double lon = cursor.getDouble(2);
        position = new LatLng(lat, lon);
        setAddress(cursor.getString(3));
    }
}
