// Stands in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn. With no
// sign-in screen here, resultIntent plays its part: it keeps the account for the app and builds the
// result intent that getSignedInAccountFromIntent reads.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** The application whose account is kept, and the account signed in last there, or null. */
    private static Context application;
    private static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return context.getApplicationContext() == application ? lastAccount : null;
    }

    static synchronized void setLastSignedInAccount(Context context, GoogleSignInAccount account) {
        application = context.getApplicationContext();
        lastAccount = account;
    }

    /** The account of a sign-in result intent; fails with SIGN_IN_CANCELLED (12501) without one. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = new Task<>();
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            task.setException(new ApiException(new Status(12501, "SIGN_IN_CANCELLED", null)));
        } else {
            task.setResult(account(id, data.getStringExtra("idToken"), data.getStringExtra("displayName"),
                    data.getStringExtra("photoUrl")));
        }
        return task;
    }

    /**
     * The sign-in screen's answer for the account: keeps it as the app's last signed-in account and
     * returns the result intent carrying it.
     */
    public static Intent resultIntent(Context context, String id, String displayName, String photoUrl,
                                      String idToken) {
        setLastSignedInAccount(context, account(id, idToken, displayName, photoUrl));
        return new Intent()
                .putExtra("id", id)
                .putExtra("displayName", displayName)
                .putExtra("photoUrl", photoUrl)
                .putExtra("idToken", idToken);
    }

    private static GoogleSignInAccount account(String id, String idToken, String displayName, String photoUrl) {
        return new GoogleSignInAccount(id, idToken, displayName, photoUrl == null ? null : Uri.parse(photoUrl));
    }
}
