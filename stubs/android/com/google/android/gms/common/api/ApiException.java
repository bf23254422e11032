// Stands in for Google Play services' com.google.android.gms.common.api.ApiException.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public final Status k;

    public ApiException(Status status) {
        super(status.l + ": " + status.message);
        this.k = status;
    }
}
