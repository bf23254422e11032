// Stands in for Google Play services' com.google.android.gms.common.GoogleApiAvailability: the other
// stand-ins need no Play services app, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** This stand-in reports no error a user could resolve. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** No error to resolve, so no dialog. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        return null;
    }
}
