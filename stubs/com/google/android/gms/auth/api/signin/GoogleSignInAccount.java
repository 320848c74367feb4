// Stand-in for Google sign-in's GoogleSignInAccount (com.google.android.gms.auth.api.signin), an
// outside sign-in service: the account that GoogleSignIn read from the sign-in result Intent
// (id, id token, email, display name, photo URL, each null when the Intent lacks it).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The real class also has getAccount, getGivenName and getServerAuthCode.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    GoogleSignInAccount(@NonNull String id, @Nullable String idToken, @Nullable String email,
                        @Nullable String displayName, @Nullable Uri photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getIdToken() {
        return idToken;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
