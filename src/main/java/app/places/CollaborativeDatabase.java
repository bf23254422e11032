/*
 * Helper for the collaborative entry table. It supplies the entry class, the table schema, the
 * address column as the key column and _id as the id column, and it reads the schema version from
 * an integer resource.
 */
package app.places;

import android.content.Context;
import android.content.res.Resources;

import com.ni.trions.R;

public final class CollaborativeDatabase extends EntryDatabaseHelper<CollaborativeEntry> {
    public static CollaborativeDatabase instance;

    public CollaborativeDatabase(Context context) {
        // The database file name comes from a string resource. The 3 is the version handed to the
        // open helper, separate from the resource value that getSchemaVersion returns.
        super(context, R.string.collaborative_BD_file_name_with_ext, 3);
    }

    public final Class<CollaborativeEntry> getEntryClass() {
        return CollaborativeEntry.class;
    }

    public final int getSchemaVersion() {
        // Cargar version desde los recursos
        Resources resources = this.context.getResources();
        return resources.getInteger(R.integer.collaborative_db_handler);
    }

    public final void prepareAccess() {
    }

    public final String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS entry_table (_id TEXT NOT NULL PRIMARY KEY, _geom_x REAL, _geom_y REAL, _address TEXT, _up INTEGER, _down INTEGER, _updated INTEGER, _upvoter INTEGER, _downvoter INTEGER, _creator INTEGER)";
    }

    public final String getKeyColumn() {
        return "_address";
    }

    public final String getIdColumn() {
        return "_id";
    }
}
