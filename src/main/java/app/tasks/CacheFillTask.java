/*
 * Replaces the contents of the shared entry cache with fresh query results from every database
 * handler the registry holds, keyed by each handler's integer id. All results are gathered into a
 * separate map first and then put into the cache in one step.
 */
package app.tasks;

import androidx.collection.ArrayMap;

import app.places.DatabaseRegistry;
import app.places.EntryDatabaseHelper;
import app.places.EntryRegistry;

import java.util.Map;
import java.util.concurrent.Callable;

public final class CacheFillTask implements Callable {

    public final EntryRegistry cache;
    public final DatabaseRegistry source;

    public CacheFillTask(EntryRegistry cache, DatabaseRegistry source) {
        this.cache = cache;
        this.source = source;
    }

    /**
     * Rebuilds the cache from every registered database, keyed by the same ids as
     * source.handlers.
     */
    @Override
    public Object call() {
        // The cache is emptied first, so if any query throws, call exits with the cache left empty
        // rather than holding the old entries.
        cache.entries.clear();
        // read the entries of every registered database
        ArrayMap loaded = new ArrayMap<>();
        for (Object item : source.handlers.entrySet()) {
            Map.Entry databaseEntry = (Map.Entry) item;
            loaded.put((Integer) databaseEntry.getKey(),
                    ((EntryDatabaseHelper) databaseEntry.getValue()).queryEntries(null, null, null));
        }
        cache.entries.putAll((Map) loaded);
        for (Object entries : cache.entries.values()) {
            ((Map) entries).size();
        }
        return null;
    }
}
