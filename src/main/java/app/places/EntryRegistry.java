/*
 * Holds a raw map whose values are themselves maps of entries. It can gather all inner values into
 * one set, report whether every inner map is empty, and describe each outer key with the size of
 * its inner map.
 */
package app.places;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class EntryRegistry {
    public final ArrayMap entries = new ArrayMap();

    public final ArraySet<GeolocatedDbEntry> getAllEntries() {
        // Collecting into a set drops entries that appear in more than one inner map, judged by
        // their equals and hashCode.
        ArraySet entryMap = new ArraySet();
        Collection toProcess = entries.values();
        Iterator i = toProcess.iterator();
        while (i.hasNext()) {
            Map inner = (Map) i.next();
            entryMap.addAll(inner.values());
        }

        return entryMap;
    }

    public final boolean isEmpty() {
        boolean ret = true;
        Collection entryMaps = entries.values();

        Iterator i = entryMaps.iterator();
        // Stops at the first non-empty inner map; an outer map with no entries counts as empty.
        while (i.hasNext() && ret) {
            Map map = (Map)i.next();
            if (!map.isEmpty()) {
                ret = false;
            }
        }

        return ret;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Entries: {");

        Iterator i = entries.entrySet().iterator();
        while(i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            builder.append("id: ");
            builder.append(entry.getKey());
            builder.append(" (size = ");
            builder.append(((Map) entry.getValue()).size());
            builder.append(") ");
        }

        builder.append("}");
        return builder.toString();
    }
}
