/*
 * Base for table rows. It holds a key, an address that is kept non-null, and the helper the row
 * came from, together with that helper's schema version at binding time. Equality requires both
 * key and handler to match. Subclasses fill their fields in populate.
 */
package app.places;

import android.database.Cursor;

public abstract class DbEntry {
    public Object key;
    public String address;
    public int dbVersion;
    public EntryDatabaseHelper<? extends DbEntry> handler;

    public DbEntry() {
        this.key = null;
        this.address = "";
    }

    public DbEntry(String address, EntryDatabaseHelper helper) {
        this.key = null;
        this.address = "";
        // Binding needs a non-null helper, because it asks the helper for its schema version.
        this.bindHandler(helper);
        this.setAddress(address);
    }

    public abstract void populate(Cursor cursor, EntryDatabaseHelper<? extends DbEntry> handler);

    public final void setAddress(String address) {
        // Null is stored as an empty string, so address is never null after this call.
        this.address = address == null ? "" : address;
    }

    public final void bindHandler(EntryDatabaseHelper<? extends DbEntry> handler) {
        this.handler = handler;
        this.dbVersion = handler.getSchemaVersion();
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj == this) {
            return true;
        } else if (!(obj instanceof DbEntry)) {
            return false;
        } else {
            DbEntry that = (DbEntry)obj;
            // Calls equals on the other object's key and handler, so the other entry must have
            // both set.
            return that.key.equals(this.key) && that.handler.equals(this.handler);
        }
    }

    public int hashCode() {
        // Built from key and handler, the fields equals compares. A null key adds 0, giving
        // 31 * 217 = 6727 before the handler hash is added.
        int hash = 31 * (217 + (this.key == null ? 0 : this.key.hashCode()));
        return hash + (this.handler != null ? this.handler.hashCode() : 0);
    }

    public String toString() {
        return this.handler + "/" + this.key;
    }
}
