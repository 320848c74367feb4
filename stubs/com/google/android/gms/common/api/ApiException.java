// Stand-in for Google Play services' ApiException (com.google.android.gms.common.api): the failure
// that the stand-in Google sign-in reports. Its message is "<status code>: <reason>", as in the
// real API (8 = internal error: no result Intent; 12501 = sign-in cancelled: no account in it).
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

public class ApiException extends Exception {

    public ApiException(int statusCode, @NonNull String reason) {
        super(statusCode + ": " + reason);
    }
}
