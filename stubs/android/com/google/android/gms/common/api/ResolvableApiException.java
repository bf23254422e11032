// Stands in for Google Play services' com.google.android.gms.common.api.ResolvableApiException: a
// failure whose status carries the PendingIntent that lets the user resolve it.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class ResolvableApiException extends ApiException {
    public ResolvableApiException(Status status) {
        super(status);
    }

    public PendingIntent getResolution() {
        return getStatus().getResolution();
    }
}
