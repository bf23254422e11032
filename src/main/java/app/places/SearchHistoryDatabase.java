/*
 * Stores search history in an entry_table whose _id autoincrements and whose _address identifies a
 * search. saveEntry looks the new entry up by address, then either updates the matching row with
 * whatever non-empty fields the new entry brings or inserts a fresh row. After each update or
 * insert call it asks Android's BackupManager to schedule a backup. Database errors are logged and
 * reported as false instead of propagating.
 */
package app.places;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ni.trions.R;

public final class SearchHistoryDatabase extends EntryDatabaseHelper<SearchEntry>
{
    public SearchHistoryDatabase(Activity ctx)
    {
        super(ctx, R.string.history_BD_file_name_with_ext, 1);
    }

    @Override
    public int getSchemaVersion()
    {
        return context.getResources().getInteger(R.integer.search_history_db);
    }

    @Override
    public Class<SearchEntry> getEntryClass()
    {
        return SearchEntry.class;
    }

    @Override
    public String createTableSql()
    {
        return "CREATE TABLE IF NOT EXISTS entry_table (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "_address TEXT, " +
                "_lemme TEXT, " +
                "_primary TEXT, " +
                "_secondary TEXT, " +
                "_googleid TEXT" +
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

    /**
     * Returns true when a row was updated or inserted, and false when there was nothing new, no
     * row was affected, the insert failed or the database threw.
     */
    public boolean saveEntry(SearchEntry entry)
    {
        SearchEntry existing = findByKey(entry.address);
        Context ctx = context;

        if (existing != null)
        {
            existing.checkId();
            try
            {
                ContentValues values = new ContentValues();
                boolean dirty = false;
                // Null or empty fields are left out, so they never clear a stored value: an
                // existing row with primary set, saved again with only a lemma, gets _lemme
                // updated and keeps its primary.
                if (entry.lemma != null && !entry.lemma.isEmpty())
                {
                    values.put("_lemme", entry.lemma);
                    dirty = true;
                }
                if (entry.primary != null && !entry.primary.isEmpty())
                {
                    values.put("_primary", entry.primary);
                    dirty = true;
                }
                if (entry.secondary != null && !entry.secondary.isEmpty())
                {
                    values.put("_secondary", entry.secondary);
                    dirty = true;
                }
                if (entry.googleId != null && !entry.googleId.isEmpty())
                {
                    values.put("_googleid", entry.googleId);
                    dirty = true;
                }

                // Nothing new to store for an existing entry
                if (!dirty)
                {
                    return false;
                }

                SQLiteDatabase db = getWritableDatabase();
                // The row is addressed by the existing entry's integer id; _address itself is
                // never rewritten here.
                int affectedRows = db.update("entry_table", values, "_id=?", new String[]{String.valueOf(existing.key)});
                BackupManager bkM = new BackupManager(ctx);
                // dataChanged only tells the backup service the data may have changed, and it runs
                // even when no row was affected.
                bkM.dataChanged();
                return affectedRows > 0;
            }
            catch (Exception ex)
            {
                Log.e("TRIONS_SEARCH_HISTORY", "DB Exception: " + ex.getMessage(), ex);
                return false;
            }
        }

        entry.checkId();
        try
        {
            ContentValues values = new ContentValues();

            SQLiteDatabase db = getWritableDatabase();
            // Columns not put here stay NULL in the new row; _id comes from AUTOINCREMENT.
            if (entry.address != null && !entry.address.isEmpty())
            {
                values.put("_address", entry.address);
            }
            if (entry.lemma != null && !entry.lemma.isEmpty())
            {
                values.put("_lemme", entry.lemma);
            }
            if (entry.primary != null && !entry.primary.isEmpty())
            {
                values.put("_primary", entry.primary);
            }
            if (entry.secondary != null && !entry.secondary.isEmpty())
            {
                values.put("_secondary", entry.secondary);
            }
            if (entry.googleId != null && !entry.googleId.isEmpty())
            {
                values.put("_googleid", entry.googleId);
            }

            // insert reports failure as -1 instead of throwing, so that case and a thrown
            // exception both end as false.
            long r = db.insert("entry_table", null, values);
            BackupManager bkM = new BackupManager(ctx);
            bkM.dataChanged();
            return r != -1;
        }
        catch (Exception ex)
        {
            Log.e("TRIONS_SEARCH_HISTORY", "error adding Search: " + ex.getMessage(), ex);
            return false;
        }
    }
}
