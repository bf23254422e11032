// Stands in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApi;

public final class GoogleSignInClient extends GoogleApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** The options the client was made with. */
    public final GoogleSignInOptions a;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        super(context);
        this.a = options;
    }

    /** The sign-in mode: this stand-in has the one in-app mode, 1. */
    public int e() {
        return 1;
    }

    /** The intent to start for a sign-in; its result intent comes from GoogleSignIn.resultIntent. */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("serverClientId", a.serverClientId)
                .putExtra("requestEmail", a.emailRequested);
    }
}
