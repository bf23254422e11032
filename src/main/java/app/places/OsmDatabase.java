/*
 * Database helper for OsmEntry rows: passes the file-name resource and the constant 4 to
 * EntryDatabaseHelper, reads the schema version from an integer resource, and declares a table of
 * id, lat, lon and address. Rows are looked up by address and identified by id; OsmEntry.populate
 * reads columns 0 to 3 in the order declared here.
 */
package app.places;

import android.content.Context;

import com.ni.trions.R;

public final class OsmDatabase extends EntryDatabaseHelper<OsmEntry>
{
    public static OsmDatabase instance;

    public OsmDatabase(Context ctx)
    {
        super(ctx, R.string.osm_BD_file_name_with_ext, 4);
    }

    @Override
    public int getSchemaVersion()
    {
        return context.getResources().getInteger(R.integer.osm_db_handler);
    }

    @Override
    public Class<OsmEntry> getEntryClass()
    {
        return OsmEntry.class;
    }

    @Override
    public String createTableSql()
    {
        return "CREATE TABLE IF NOT EXISTS entry_table (" +
                "id VARCHAR(0)," +
                "lat REAL NOT NULL," +
                "lon REAL NOT NULL," +
                "address TEXT, " +
                "PRIMARY KEY(id)" +
                ")";
    }

    @Override
    public String getKeyColumn()
    {
        return "address";
    }

    @Override
    public String getIdColumn()
    {
        return "id";
    }

    @Override
    public void prepareAccess() {}
}
