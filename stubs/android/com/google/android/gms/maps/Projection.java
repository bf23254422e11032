// Stand-in for the Google Maps SDK's Projection: the map's visible region from its camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web-mercator projection of a 1080x1920-pixel map view with 256-pixel tiles: at zoom z the world
 * is 256 * 2^z pixels wide. World coordinates run from 0 to 1, x west to east, y north to south.
 */
public final class Projection {
    public static final int VIEW_WIDTH = 1080;
    public static final int VIEW_HEIGHT = 1920;

    private final CameraPosition camera;

    Projection(final CameraPosition camera) {
        this.camera = camera;
    }

    /** The region the view shows around the camera target. */
    public VisibleRegion getVisibleRegion() {
        final double scale = 256.0 * Math.pow(2.0, camera.zoom);
        final double x = worldX(camera.target.longitude);
        final double y = worldY(camera.target.latitude);
        final double halfWidth = VIEW_WIDTH / 2.0 / scale;
        final double halfHeight = VIEW_HEIGHT / 2.0 / scale;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(latitude(y + halfHeight), longitude(x - halfWidth)),
                new LatLng(latitude(y - halfHeight), longitude(x + halfWidth))));
    }

    public static double worldX(final double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    public static double worldY(final double latitude) {
        final double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    public static double longitude(final double worldX) {
        return worldX * 360.0 - 180.0;
    }

    public static double latitude(final double worldY) {
        final double y = Math.max(0.0, Math.min(1.0, worldY));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }
}
