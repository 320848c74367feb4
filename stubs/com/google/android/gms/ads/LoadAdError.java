// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads), an ad service not
// rebuilt here: why a stand-in ad did not load (code 1 = invalid request, e.g. an empty ad unit id).
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

/**
 * The real class also has getCode and getDomain.
 */
public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "LoadAdError(code=" + code + ", message=" + message + ")";
    }
}
