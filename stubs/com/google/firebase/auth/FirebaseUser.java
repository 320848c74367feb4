// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase.auth), an outside sign-in service:
// the signed-in user that the stand-in FirebaseAuth built from the Google account behind the
// credential (uid = the account id; display name, email and photo URL copied from the account).
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FirebaseUser {

    private final String uid;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    FirebaseUser(@NonNull String uid, @Nullable String displayName, @Nullable String email, @Nullable Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
