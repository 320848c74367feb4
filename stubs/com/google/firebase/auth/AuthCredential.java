// Stand-in for Firebase Auth's AuthCredential (com.google.firebase.auth), an outside sign-in
// service: carries the provider and the tokens the app gave GoogleAuthProvider.getCredential, for
// the stand-in FirebaseAuth to resolve.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AuthCredential {

    private final String provider;
    private final String idToken;
    private final String accessToken;

    AuthCredential(@NonNull String provider, @Nullable String idToken, @Nullable String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    @NonNull
    String provider() {
        return provider;
    }

    @Nullable
    String idToken() {
        return idToken;
    }

    @Nullable
    String accessToken() {
        return accessToken;
    }
}
