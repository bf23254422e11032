/*
 * Runs SearchHistoryDatabase and ParisDatabase against Robolectric activities. It checks how
 * saving merges rows by address, the shared query and removal methods, and that equal entries hash
 * alike.
 */
package app.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The search history and the queries every entry database shares.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryDatabaseTest {

    @Test
    public void searchHistorySaveQueryFindRemove() {
        // A bare Robolectric activity serves as the database context.
        SearchHistoryDatabase db = new SearchHistoryDatabase(Robolectric.buildActivity(Activity.class).get());
        assertTrue(db.saveEntry(new SearchEntry("rue A", "lemma A", "A", "75001 Paris", "idA", db)));
        assertTrue(db.saveEntry(new SearchEntry("rue B", "", "B", "", null, db)));
        // The same address again updates its row and keeps the fields left empty.
        assertTrue(db.saveEntry(new SearchEntry("rue A", "", "A2", "", null, db)));
        // Saving the same address with nothing new returns false.
        assertFalse(db.saveEntry(new SearchEntry("rue A", "", "", "", null, db)));
        // Two distinct addresses give two rows.
        assertEquals(2, db.getCount());
        SearchEntry a = db.findByKey("rue A");
        // The primary text comes from the last save; the lemma, secondary text and id are kept
        // from the first.
        assertEquals("A2", a.primary);
        assertEquals("lemma A", a.lemma);
        assertEquals("75001 Paris", a.secondary);
        assertEquals("idA", a.googleId);

        // A null selection returns every row.
        assertEquals(2, db.queryEntries(null, null, null).size());
        // findFirst takes a selection with ? placeholders and their arguments.
        assertEquals("rue B", db.findFirst("_primary = ?", new String[]{"B"}).address);
        // Rows are removed by the entry's key.
        assertTrue(db.removeById(a.key));
        assertNull(db.findByKey("rue A"));
        assertEquals(1, db.queryEntries(null, null, null).size());
    }

    @Test
    public void equalEntriesHashAlike() {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        SearchHistoryDatabase history = new SearchHistoryDatabase(context);
        // Two entries with the same address but different values in every other field count as one
        // in the set.
        assertEquals(1, new HashSet<>(List.of(new SearchEntry("rue A", "A", "A", "", "idA", history),
                new SearchEntry("rue A", "rue", "rue A", "Paris", null, history))).size());
        // A Paris row without a state.
        ParisDatabase paris = new ParisDatabase(context);
        // The row is inserted directly, with a null state, to test equality and hashing with a
        // null field.
        ContentValues values = new ContentValues();
        values.put("_id", "n");
        values.putNull("_etat");
        values.put("_geom_x", 48.8);
        values.put("_geom_y", 2.3);
        paris.getWritableDatabase().insert("entry_table", null, values);
        ParisEntry entry = paris.findFirst("_id = ?", new String[]{"n"});
        // Two lookups of the same row compare and hash alike.
        assertEquals(1, new HashSet<>(List.of(entry, paris.findFirst("_id = ?", new String[]{"n"}))).size());
    }
}
