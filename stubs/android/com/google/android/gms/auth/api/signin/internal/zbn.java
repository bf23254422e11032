// Stands in for Google Play services' sign-in store (zbn): the account signed in last, one store per
// application.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class zbn {
    private static zbn instance;
    private final Context application;
    /** The last signed-in account, or null. Guarded by this store. */
    public GoogleSignInAccount b;

    private zbn(Context application) {
        this.application = application;
    }

    /** getInstance. */
    public static synchronized zbn a(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new zbn(application);
        }
        return instance;
    }

    public synchronized void save(GoogleSignInAccount account) {
        b = account;
    }

    public synchronized void clear() {
        b = null;
    }
}
