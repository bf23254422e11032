// Stands in for Google Play services' com.google.android.gms.common.api.Status.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {
    /** getStatusCode(). */
    public final int l;
    public final String message;
    /** getResolution(), or null. */
    public final PendingIntent n;

    public Status(int statusCode, String message, PendingIntent resolution) {
        this.l = statusCode;
        this.message = message;
        this.n = resolution;
    }
}
