// Stands in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions
// (+Builder).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN. */
    public static final GoogleSignInOptions u = new GoogleSignInOptions(null, false);
    public final String serverClientId;
    public final boolean emailRequested;

    GoogleSignInOptions(String serverClientId, boolean emailRequested) {
        this.serverClientId = serverClientId;
        this.emailRequested = emailRequested;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            emailRequested = options.emailRequested;
        }

        /** requestIdToken. */
        public Builder c(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** requestEmail. */
        public Builder b() {
            emailRequested = true;
            return this;
        }

        /** build(). */
        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(serverClientId, emailRequested);
        }
    }
}
