// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), an ad service not rebuilt
// here: an empty FrameLayout. loadAd reports onAdLoaded to its AdListener at once and shows
// nothing. As in the real SDK, ad size and ad unit id must be set (each once) before loadAd, and a
// destroyed view loads nothing more.
// Getter and setter share one nullability so that Kotlin sees `adSize = ...` as a var.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(@NonNull Context context) {
        super(context);
    }

    @Nullable
    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(@Nullable AdSize adSize) {
        if (this.adSize != null) {
            throw new IllegalStateException("The ad size can only be set once on AdView.");
        }
        this.adSize = adSize;
    }

    @Nullable
    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(@Nullable String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        this.adUnitId = adUnitId;
    }

    @Nullable
    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(@Nullable AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(@NonNull AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        AdListener listener = adListener;
        if (listener != null && !destroyed) {
            // This is called before loadAd returns, unlike the real AdView, which reports later on
            // the main thread and may call onAdFailedToLoad instead.
            listener.onAdLoaded();
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
