/*
 * Base SQLite helper for one table named entry_table; subclasses supply its schema, key column, id
 * column and row class. Reads run a query, create the row class by reflection and let each row
 * populate itself. Writes update, delete or clear rows and then tell the backup manager that data
 * changed. Each data operation calls prepareAccess first. Most errors are logged and turned into
 * empty, false or zero results rather than thrown.
 */
package app.places;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.util.Objects;

public abstract class EntryDatabaseHelper<T extends DbEntry> extends SQLiteOpenHelper {
    public final Context context;
    public final String databaseName;
    public SQLiteDatabase readableDb = null;
    public SQLiteDatabase writableDb = null;

    public abstract Class<T> getEntryClass();

    public abstract int getSchemaVersion();

    public abstract String createTableSql();

    public abstract String getKeyColumn();

    public abstract String getIdColumn();

    public abstract void prepareAccess();

    /**
     * The cursor factory is null, so the default cursor is used.
     */
    public EntryDatabaseHelper(Context context, int dbNameId, int version) {
        super(context, context.getString(dbNameId), null, version);
        this.context = context;
        this.databaseName = context.getString(dbNameId);
    }

    public final String getDatabaseName() {
        return this.databaseName;
    }

    public final SQLiteDatabase getReadableDatabase() {
        // Caches the first opened handle and returns that same handle on every later call.
        if (this.readableDb == null) {
            this.readableDb = super.getReadableDatabase();
        }
        return this.readableDb;
    }

    public final SQLiteDatabase getWritableDatabase() {
        if (this.writableDb == null) {
            this.writableDb = super.getWritableDatabase();
        }
        return this.writableDb;
    }

    /*
    This method queries the database and returns a collection of Extended DB Entries using the result.
     */
    public final ArrayMap<Object, T> queryEntries(String whereClause, String[] whereArgs, String limit) {
        ArrayMap<Object, T> allEntries = new ArrayMap<>();
        // Opened outside the try, so a failure to open the database propagates to the caller.
        SQLiteDatabase db = getReadableDatabase();

        try {
            this.prepareAccess();
            // A null column list selects every column in table order, which populate relies on
            // when it reads by position.
            try (Cursor cursor = db.query("entry_table", null, whereClause, whereArgs, null, null, null, limit)) {
                if (!cursor.isLast()) {
                    int counter = 1;
                    while (cursor.moveToNext()) {
                        int mod = counter % 1000;
                        ++counter;
                        T entry;
                        try {
                            // Needs a public no-argument constructor on the entry class. If
                            // creation fails, the row is logged and skipped instead of aborting
                            // the whole query.
                            entry = this.getEntryClass().newInstance();
                        } catch (Exception e) {
                            Log.e("TRIONS_ABSTRACT_DB_HANDLER", this.getClass().getSimpleName() + ": getInstance error: " + e.getMessage(), e);
                            entry = null;
                        }
                        if (entry == null) {
                            Log.e("TRIONS_ABSTRACT_DB_HANDLER", this.getClass().getSimpleName() + ": Unable to get instance of T: " + this.getEntryClass());
                            continue;
                        }
                        entry.populate(cursor, this);
                        allEntries.put(entry.key, entry);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("TRIONS_ABSTRACT_DB_HANDLER", this.getClass().getSimpleName() + ": error getting all: " + e.getMessage(), e);
        }

        return allEntries;
    }

    // Actualiza la dirección de una entrada en la base de datos
    public final void updateAddress(DbEntry entry, String address) {
        // Writes the new address into the key column of the row whose id column matches the
        // entry's key. If no row matches, nothing changes and no error is raised.
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(this.getKeyColumn(), address);
            prepareAccess();
            String[] whereArgs = new String[]{String.valueOf(entry.key)};
            db.update("entry_table", values, this.getIdColumn() + "=?", whereArgs);
            entry.toString();
            // The backup manager is notified whether or not any row matched.
            new BackupManager(this.context).dataChanged();
        } catch (Exception e) {
            Log.e("TRIONS_ABSTRACT_DB_HANDLER", this.getClass().getSimpleName() + ": Error setting address: " + e.getMessage(), e);
        }
    }

    // Elimina el elemento de la base de datos con el id proporcionado.
    public final boolean removeById(Object id) {
        // Returns true only when at least one row was deleted; errors are logged and give false.
        // The backup manager is told of a change even when nothing matched.
        boolean removed = false;
        Objects.toString(id);

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String[] whereArgs = new String[]{String.valueOf(id)};
            this.prepareAccess();
            int deletions = db.delete("entry_table", this.getIdColumn() + "=?", whereArgs);
            BackupManager backupManager = new BackupManager(this.context);
            backupManager.dataChanged();
            if (deletions > 0) {
                removed = true;
            }
        } catch (Exception e) {
            Log.e("TRIONS_ABSTRACT_DB_HANDLER", this.getClass().getSimpleName() + ": Error removing: " + id, e);
        }
        return removed;
    }

    // Devuelve el Primer elemento que la query devuelve
    public final T findFirst(String whereClause, String[] whereArgs) {
        // Limit "1" reads at most one row. When nothing matches, whereArgs must be non-null,
        // because its length is read.
        ArrayMap<Object, T> entries = this.queryEntries(whereClause, whereArgs, "1");
        T entry;
        if (entries.isEmpty()) {
            StringBuilder builder = (new StringBuilder()).append("L (").append(whereArgs.length).append("): ");
            for (String string : whereArgs) {
                builder.append(string + " ");
            }
            builder.toString();
            entry = null;
        } else {
            entry = entries.values().iterator().next();
        }
        return entry;
    }

    // Devuelve la entrada de la base de datos con el key proporcionado.
    public final T findByKey(String key) {
        // Matches on the key column, which is the address column in the collaborative table.
        String selection = this.getKeyColumn() + " = ?";
        String[] selectionArgs = new String[]{key};
        return this.findFirst(selection, selectionArgs);
    }

    // Devuelve la cantidad de entradas que tiene la base de datos.
    public final int getCount() {
        this.prepareAccess();
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT COUNT(*) FROM entry_table";

        try (Cursor cursor = db.rawQuery(sql, null)) {
            // A failure to query or read the count is logged and reported as zero.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (Exception e) {
            Log.e("TRIONS_ABSTRACT_DB_HANDLER", this.getClass().getSimpleName() + ": error getting entry count: " + e.getMessage(), e);
            return 0;
        }
    }

    // Borra todos los elemento de las base de datos.
    public final boolean deleteAll() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            this.prepareAccess();
            // A null where clause deletes every row.
            db.delete("entry_table", null, null);
            BackupManager backupManager = new BackupManager(this.context);
            backupManager.dataChanged();
            return true;
        } catch (Exception e) {
            Log.e("TRIONS_ABSTRACT_DB_HANDLER", this.getClass().getSimpleName() + ": Error truncating", e);
            return false;
        }
    }

    public final void onCreate(SQLiteDatabase db) {
        db.getVersion();

        try {
            // Errors in the create statement are logged rather than rethrown, so creation can
            // finish without the table.
            db.execSQL(this.createTableSql());
        } catch (SQLException e) {
            Log.e("TRIONS_ABSTRACT_DB_HANDLER", this.getClass().getSimpleName() + ": DB Create Exception: " + e.getMessage(), e);
        }

    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            this.prepareAccess();
            // An upgrade discards all stored rows: the table is dropped and then recreated, even
            // if the drop failed.
            db.execSQL("DROP TABLE IF EXISTS entry_table");
        } catch (SQLException e) {
            Log.e("TRIONS_ABSTRACT_DB_HANDLER", this.getClass().getSimpleName() + ": DB Drop Exception: " + e.getMessage(), e);
        }
        this.onCreate(db);
    }
}
