/*
 * Search-history row carrying lemma, primary, secondary and googleId besides the inherited key and
 * address. Entries compare and hash by address alone, so two rows with different ids but the same
 * address count as one; SearchHistoryDatabase.saveEntry uses the address to find an existing row.
 */
package app.places;

import android.database.Cursor;

import java.util.Objects;

public final class SearchEntry extends DbEntry
{
    public String primary;
    public String secondary;
    public String lemma;
    public String googleId;

    public SearchEntry() {}

    public SearchEntry(final String query, final String lemma, final String primary, final String secondary, final String googleId, final SearchHistoryDatabase handler)
    {
        super(query, handler);
        this.primary = primary;
        this.secondary = secondary;
        this.lemma = lemma;
        this.googleId = googleId;
    }

    public SearchEntry(final String key, final SearchHistoryDatabase handler)
    {
        super(key, handler);

    }

    @Override
    public void populate(final Cursor cursor, final EntryDatabaseHelper<? extends DbEntry> handler)
    {
        bindHandler(handler);
        // Here the key is the integer _id, column 0 of SearchHistoryDatabase's table; the
        // remaining reads follow that table's declared column order.
        key = cursor.getInt(0);
        setAddress(cursor.getString(1));
        lemma = cursor.getString(2);
        primary = cursor.getString(3);
        secondary = cursor.getString(4);
        googleId = cursor.getString(5);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof SearchEntry))
        {
            return false;
        }

        SearchEntry other = (SearchEntry) obj;

        return other.address.equals(this.address);
    }

    @Override
    public int hashCode()
    {
        // Built from the address alone, the only field equals compares.
        return address.hashCode();
    }

    @Override
    public String toString()
    {
        // Renders the address alone; a null address yields null.
        return address;
    }

    public void checkId()
    {
        Objects.toString(key);
    }
}
