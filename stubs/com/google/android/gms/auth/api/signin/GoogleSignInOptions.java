// Stand-in for Google sign-in's GoogleSignInOptions (com.google.android.gms.auth.api.signin), an
// outside sign-in service: keeps what the app requests (the server client id for an id token,
// whether the email is wanted) and hands it to the stand-in client, which puts it in its sign-in
// Intent.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GoogleSignInOptions {

    @NonNull
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    private final String serverClientId;
    private final boolean emailRequested;

    private GoogleSignInOptions(@Nullable String serverClientId, boolean emailRequested) {
        this.serverClientId = serverClientId;
        this.emailRequested = emailRequested;
    }

    @Nullable
    String serverClientId() {
        return serverClientId;
    }

    boolean emailRequested() {
        return emailRequested;
    }

    /**
     * Unlike the real Builder, this one has no no-argument constructor and no requestProfile,
     * requestScopes or requestServerAuthCode.
     */
    public static final class Builder {

        private String serverClientId;
        private boolean emailRequested;

        public Builder(@NonNull GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.emailRequested = options.emailRequested;
        }

        @NonNull
        public Builder requestIdToken(@NonNull String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        @NonNull
        public Builder requestEmail() {
            this.emailRequested = true;
            return this;
        }

        @NonNull
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, emailRequested);
        }
    }
}
