// Stands in for Google Play services' sign-out (zbm): forgets the app's signed-in account.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

public final class zbm {
    /** signOut; the options and the mode flag change nothing here. */
    public static Task<Void> c(Context context, GoogleSignInOptions options, boolean modeFlag) {
        zbn.a(context).clear();
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
