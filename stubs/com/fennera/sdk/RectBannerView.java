// Stand-in for the Fennera ad network's SDK class RectBannerView (the ad server and its SDK can't
// be had here). An empty FrameLayout banner: with no ad server every request is "no fill", so
// loadAd() answers the listener onLoadedAdInfo(false, "No fill"), or (false, "Empty UnitId") when
// no unit id was set, on the main looper; destroyAd() drops an answer still on its way. Ad data
// handed to setMainLayout/updateUI (InterstitialDialog's small interstitial) shows nothing and
// answers "No fill" at once. The banner type and the reload interval are taken and not used,
// since no ad is ever shown.
package com.fennera.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.fennera.sdk.callback.iFenneraBannerCallback;

public class RectBannerView extends FrameLayout {

    private String unitId;
    private iFenneraBannerCallback listener;
    /** Raised by every load and by destroyAd; an answer for an older load is dropped. */
    private int generation;

    public RectBannerView(Context context) {
        super(context);
    }

    public RectBannerView(Context context, String bannerType) {
        super(context);
    }

    public RectBannerView setBannerUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    public RectBannerView setInterval(int seconds) {
        return this;
    }

    public RectBannerView setAdListener(iFenneraBannerCallback listener) {
        this.listener = listener;
        return this;
    }

    public void loadAd() {
        final int current = ++generation;
        final String reason = TextUtils.isEmpty(unitId) ? "Empty UnitId" : "No fill";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current == generation) {
                    noFill(reason);
                }
            }
        });
    }

    public void destroyAd() {
        generation++;
    }

    public void setMainLayout(String adData) {
    }

    public void updateUI(String adData, boolean isBacon) {
        noFill("No fill");
    }

    private void noFill(String reason) {
        if (listener != null) {
            listener.onLoadedAdInfo(false, reason);
        }
    }
}
