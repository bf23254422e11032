/*
 * Map entry holding vote counts, a last-update time, and flags for whether the local user upvoted,
 * downvoted or created it. It is filled from one row of the collaborative table. Equality adds the
 * vote counts and update time to the key and handler checks of the parent classes.
 */
package app.places;

import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public final class CollaborativeEntry extends GeolocatedDbEntry {
    public int upvotes = 0;
    public int downvotes = 0;
    public Date updated;
    public boolean upVoter = false;
    public boolean downVoter = false;
    public boolean creator = false;

    public CollaborativeEntry() {

    }

    @Override
    public final void onPrepare() {
    }

    public final boolean equals(Object b) {
        if (b == null) {
            return false;
        } else if (b == this) {
            return true;
        } else if (!(b instanceof CollaborativeEntry)) {
            return false;
        } else {
            CollaborativeEntry that = (CollaborativeEntry)b;
            if (!super.equals(b)) {
                return false;
            } else {
                // updated must be non-null on this side; populate always sets it.
                return this.upvotes == that.upvotes && this.downvotes == that.downvotes && this.updated.equals(that.updated);
            }
        }
    }

    public final int hashCode() {
        int hash = super.hashCode();
        hash = 89 * hash + this.upvotes;
        hash = 89 * hash + this.downvotes;
        hash = 89 * hash + this.updated.hashCode();
        return hash;
    }

    public final String toString() {
        return "CollaborativeEntry{id=" + this.key + ", lat=" + this.position.latitude + ", lon=" + this.position.longitude + ", up=" + this.upvotes + ", down=" + this.downvotes + ", upVoter=" + this.upVoter + ", downVoter=" + this.downVoter + ", creator=" + this.creator + "}";
    }

    /**
     * Reads columns by position, so the row must hold them in the table's declared order: id, x,
     * y, address, up, down, updated, upvoter, downvoter, creator.
     */
    public final void populate(Cursor cursor, EntryDatabaseHelper<? extends DbEntry> handler) {
        // Binding first also records the handler's schema version on this entry.
        this.bindHandler(handler);
        this.key = cursor.getString(0);
        double latitude = cursor.getDouble(1);
        double longitude = cursor.getDouble(2);
        position = new LatLng(latitude, longitude);

        this.setAddress(cursor.getString(3));
        this.upvotes = cursor.getInt(4);
        this.downvotes = cursor.getInt(5);
        long updatedMillis = cursor.getLong(6);
        this.updated = new Date(updatedMillis);
        // Flags are stored as integers, and only the value 1 counts as true.
        int flag = cursor.getInt(7);
        this.upVoter = flag == 1;
        flag = cursor.getInt(8);
        this.downVoter = flag == 1;
        flag = cursor.getInt(9);
        this.creator = flag == 1;
    }
}
