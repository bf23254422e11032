// Stands in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    /** getId(). */
    public final String l;
    /** getIdToken(). */
    public final String m;
    /** getDisplayName(). */
    public final String o;
    /** getPhotoUrl(). */
    public final Uri p;

    GoogleSignInAccount(String id, String idToken, String displayName, Uri photoUrl) {
        this.l = id;
        this.m = idToken;
        this.o = displayName;
        this.p = photoUrl;
    }
}
