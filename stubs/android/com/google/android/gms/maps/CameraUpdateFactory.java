// Stand-in for the Google Maps SDK's CameraUpdateFactory: makes camera updates.
package com.google.android.gms.maps;

import static com.google.android.gms.maps.Projection.VIEW_HEIGHT;
import static com.google.android.gms.maps.Projection.VIEW_WIDTH;
import static com.google.android.gms.maps.Projection.latitude;
import static com.google.android.gms.maps.Projection.longitude;
import static com.google.android.gms.maps.Projection.worldX;
import static com.google.android.gms.maps.Projection.worldY;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    /** Moves the target, keeps the zoom. */
    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate(camera -> new CameraPosition(target, camera.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate(camera -> new CameraPosition(target, zoom));
    }

    /** Centres the bounds and takes the largest zoom that shows them inside the padded view. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        final double west = worldX(bounds.southwest.longitude);
        // Bounds that cross the 180th meridian end in the next world copy.
        final double east = worldX(bounds.northeast.longitude) + (bounds.northeast.longitude < bounds.southwest.longitude ? 1.0 : 0.0);
        final double north = worldY(bounds.northeast.latitude);
        final double south = worldY(bounds.southwest.latitude);
        final LatLng center = new LatLng(latitude((north + south) / 2.0), longitude((west + east) / 2.0));
        final double scale = Math.min((VIEW_WIDTH - 2.0 * padding) / (east - west), (VIEW_HEIGHT - 2.0 * padding) / (south - north));
        final float zoom = (float) (Math.log(scale / 256.0) / Math.log(2.0));
        return new CameraUpdate(camera -> new CameraPosition(center, zoom));
    }
}
