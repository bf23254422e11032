/*
 * Maps integer database ids to their helpers and looks entries up through them. An unknown id
 * yields null rather than an exception.
 */
package app.places;

import androidx.collection.ArrayMap;

public final class DatabaseRegistry {
    public final ArrayMap<Integer, EntryDatabaseHelper<? extends DbEntry>> handlers = new ArrayMap<>();

    public final void register(int dbId, EntryDatabaseHelper<? extends DbEntry> handler) {
        this.handlers.put(dbId, handler);
    }

    public final boolean hasHandler(int dbId) {
        return this.handlers.containsKey(dbId);
    }

    public final EntryDatabaseHelper<? extends DbEntry> getHandler(int dbId) {
        if (!this.hasHandler(dbId)) {
            return null;
        } else {
            return handlers.getOrDefault(dbId, null);
        }
    }

    public final DbEntry findEntryByKey(int dbId, String key) {
        if (!this.handlers.containsKey(dbId)) {
            return null;
        } else {
            EntryDatabaseHelper<? extends DbEntry> handler = this.handlers.getOrDefault(dbId, null);
            // Matches on the helper's id column, not its key column, and returns the first
            // matching row or null.
            return handler == null ? null : handler.findFirst(handler.getIdColumn() + " = ?", new String[]{String.valueOf(key)});
        }
    }
}
