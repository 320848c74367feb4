// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads), an ad service not rebuilt
// here: a banner size in dp; BANNER is the standard 320x50 banner.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

/**
 * There is no getWidth or getHeight here, unlike the real AdSize.
 */
public final class AdSize {

    @NonNull
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @NonNull
    @Override
    public String toString() {
        return width + "x" + height;
    }
}
