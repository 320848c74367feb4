// Stand-in for Google sign-in's GoogleSignIn entry point (com.google.android.gms.auth.api.signin),
// an outside sign-in service that is not rebuilt here. The account comes from the result Intent of
// the sign-in activity (what a test hands back for GoogleSignInClient.getSignInIntent()), with
// these String extras:
//   "googleSignIn.id"          account id (required: without it there is no account)
//   "googleSignIn.idToken"     id token (what GoogleAuthProvider.getCredential is given)
//   "googleSignIn.email"       email
//   "googleSignIn.displayName" display name
//   "googleSignIn.photoUrl"    photo URL (parsed into a Uri)
// getSignedInAccountFromIntent answers a finished Task: successful with that account, or failed
// with ApiException "8: ..." for no Intent at all and "12501: ..." for an Intent without an
// account id (the cancelled case). Each account read with an id token is remembered by that token
// in this process, so that the Firebase Auth stand-in can resolve a credential made from the token
// alone, as Firebase's server does by verifying the token.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleSignIn {

    static final String EXTRA_ID = "googleSignIn.id";
    static final String EXTRA_ID_TOKEN = "googleSignIn.idToken";
    static final String EXTRA_EMAIL = "googleSignIn.email";
    static final String EXTRA_DISPLAY_NAME = "googleSignIn.displayName";
    static final String EXTRA_PHOTO_URL = "googleSignIn.photoUrl";

    private static final int STATUS_INTERNAL_ERROR = 8;
    private static final int STATUS_SIGN_IN_CANCELLED = 12501;

    private static final Map<String, GoogleSignInAccount> ACCOUNTS_BY_ID_TOKEN = new ConcurrentHashMap<>();

    private GoogleSignIn() {
    }

    @NonNull
    public static GoogleSignInClient getClient(@NonNull Activity activity, @NonNull GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    @NonNull
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(STATUS_INTERNAL_ERROR, "no sign-in result Intent"));
        }
        String id = data.getStringExtra(EXTRA_ID);
        if (id == null || id.isEmpty()) {
            return Tasks.forException(new ApiException(STATUS_SIGN_IN_CANCELLED,
                    "the sign-in result Intent holds no account (no " + EXTRA_ID + " extra)"));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(
                id,
                data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                photoUrl == null ? null : Uri.parse(photoUrl));
        if (account.getIdToken() != null) {
            ACCOUNTS_BY_ID_TOKEN.put(account.getIdToken(), account);
        }
        return Tasks.forResult(account);
    }

    /**
     * Stand-in only (no such member in the real API): the account that a sign-in in this process
     * issued idToken to, or null. Used by the Firebase Auth stand-in in place of Firebase's
     * server-side token check.
     */
    @Nullable
    public static GoogleSignInAccount accountForIdToken(@NonNull String idToken) {
        return ACCOUNTS_BY_ID_TOKEN.get(idToken);
    }
}
