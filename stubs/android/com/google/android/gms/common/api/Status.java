// Stands in for Google Play services' com.google.android.gms.common.api.Status.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {
    private final int statusCode;
    public final String message;
    /** Null when the failure has no resolution. */
    private final PendingIntent resolution;

    public Status(int statusCode, String message, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.message = message;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
