// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth), an outside sign-in service
// that is not rebuilt here. signInWithCredential answers a finished Task: it succeeds when the
// credential's Google id token was issued by a stand-in Google sign-in in this process (see
// GoogleSignIn.accountForIdToken), and the current user is then that account (uid = account id);
// any other credential fails and leaves the current user as it was. One instance per process.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Memory only; the real FirebaseAuth keeps the signed-in user across restarts.
     */
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        String idToken = credential.idToken();
        GoogleSignInAccount account = null;
        if (GoogleAuthProvider.PROVIDER_ID.equals(credential.provider()) && idToken != null) {
            account = GoogleSignIn.accountForIdToken(idToken);
        }
        if (account == null || account.getId() == null) {
            // The real one fails with FirebaseAuthInvalidCredentialsException, not a plain
            // Exception.
            return Tasks.forException(new Exception(
                    "The supplied auth credential is malformed or has expired: its id token was not issued by a Google sign-in"));
        }
        currentUser = new FirebaseUser(account.getId(), account.getDisplayName(), account.getEmail(), account.getPhotoUrl());
        return Tasks.forResult(new AuthResult() {
        });
    }
}
