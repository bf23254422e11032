/*
 * Database helper for ParisEntry rows, built like OsmDatabase: file-name resource, constant 4,
 * schema version from an integer resource, and a table keyed by _id with _address as the lookup
 * column.
 */
package app.places;

import android.content.Context;

import com.ni.trions.R;

public final class ParisDatabase extends EntryDatabaseHelper<ParisEntry>
{
    public static ParisDatabase instance;

    public ParisDatabase(Context ctx)
    {
        super(ctx, R.string.paris_BD_file_name_with_ext, 4);
    }

    @Override
    public int getSchemaVersion()
    {
        return context.getResources().getInteger(R.integer.paris_db_handler);
    }

    @Override
    public Class<ParisEntry> getEntryClass()
    {
        return ParisEntry.class;
    }

    @Override
    public String createTableSql()
    {
        // ParisEntry.populate reads these columns by position, taking _etat as state, _geom_x as
        // latitude and _geom_y as longitude.
        return "CREATE TABLE IF NOT EXISTS entry_table (" +
                "_id TEXT PRIMARY KEY," +
                "_etat TEXT," +
                "_geom_x REAL," +
                "_geom_y REAL," +
                "_address TEXT" +
                ")";
    }

    @Override
    public String getKeyColumn()
    {
        return "_address";
    }

    @Override
    public String getIdColumn()
    {
        return "_id";
    }

    @Override
    public void prepareAccess() {}
}
