// Stand-in for Google sign-in's GoogleSignInClient (com.google.android.gms.auth.api.signin), an
// outside sign-in service. getSignInIntent() answers a plain Intent with the action
// "com.google.android.gms.auth.GOOGLE_SIGN_IN" (no activity of this app handles it) carrying the
// options the app asked for: extra "googleSignIn.serverClientId" (String, when an id token was
// requested) and "googleSignIn.requestEmail" (boolean). The result of that "activity" is whatever
// Intent the test hands back; see GoogleSignIn for the extras that make up an account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * The real client also has signOut, revokeAccess and silentSignIn. This one only builds the
 * Intent.
 */
public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SERVER_CLIENT_ID = "googleSignIn.serverClientId";
    static final String EXTRA_REQUEST_EMAIL = "googleSignIn.requestEmail";

    private final GoogleSignInOptions options;

    GoogleSignInClient(@NonNull GoogleSignInOptions options) {
        this.options = options;
    }

    @NonNull
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (options.serverClientId() != null) {
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId());
        }
        intent.putExtra(EXTRA_REQUEST_EMAIL, options.emailRequested());
        return intent;
    }
}
