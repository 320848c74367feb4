// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), an ad service not
// rebuilt here: an empty request (the app sets no targeting), made by AdRequest.Builder().build().
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        @NonNull
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
