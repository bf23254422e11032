// Stands in for Google Play services' com.google.android.gms.common.GoogleApiAvailability: the other
// stand-ins need no Play services app, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {
    /** getInstance(). */
    public static final GoogleApiAvailability d_3 = new GoogleApiAvailability();

    /** isGooglePlayServicesAvailable. */
    public int d(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** isUserResolvableError: this stand-in reports no error a user could resolve. */
    public boolean e(int errorCode) {
        return false;
    }

    /** getErrorDialog: no error to resolve, so no dialog. */
    public Dialog c(Activity activity, int errorCode, int requestCode,
                    DialogInterface.OnCancelListener cancelListener) {
        return null;
    }
}
