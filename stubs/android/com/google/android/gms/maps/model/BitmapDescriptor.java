// Stand-in for the Google Maps SDK's BitmapDescriptor: names a marker image, draws nothing.
package com.google.android.gms.maps.model;

/**
 * A marker image: a drawable resource, or the default marker tinted with a hue when resourceId is
 * 0. Two descriptors of the same image are equal, so the icon a marker shows can be checked.
 */
public final class BitmapDescriptor {
    public final int resourceId;
    public final float hue;

    BitmapDescriptor(final int resourceId, final float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof BitmapDescriptor && ((BitmapDescriptor) other).resourceId == resourceId
                && Float.compare(((BitmapDescriptor) other).hue, hue) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * resourceId + Float.hashCode(hue);
    }

    @Override
    public String toString() {
        return resourceId != 0 ? "BitmapDescriptor{resource=" + resourceId + "}" : "BitmapDescriptor{hue=" + hue + "}";
    }
}
