/*
 * Entry with a map position. It exposes its key, position and address as the title, position and
 * snippet the map clustering library asks for. Equality also requires the base key and handler
 * checks to pass.
 */
package app.places;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public abstract class GeolocatedDbEntry extends DbEntry implements ClusterItem {
    public LatLng position;

    public abstract void onPrepare();

    public boolean equals(Object b) {
        if (b == null) {
            return false;
        } else if (b == this) {
            return true;
        } else if (!(b instanceof GeolocatedDbEntry)) {
            return false;
        } else {
            GeolocatedDbEntry that = (GeolocatedDbEntry)b;
            return !super.equals(that) ? false : this.key.equals(that.key);
        }
    }

    public int hashCode() {
        // Hashes only the key, so entries that are equal share a hash; a null key makes this
        // throw.
        return 2759 + this.key.hashCode();
    }

    public String toString() {
        // Reads position directly, so position must be set before this is called.
        return "GeolocatedAbstractDBEntry : {" + this.key + ": " + this.position.latitude + "," + this.position.longitude + "}";
    }

    @Override
    public final LatLng getPosition() {
        return this.position;
    }

    @Override
    public final String getTitle() {
        return this.key.toString();
    }

    @Override
    public final String getSnippet() {
        return this.address;
    }
}
