// Stand-in for the Fennera ad network's SDK class RectBannerView (the ad server and its SDK can't
// be had here). An open FrameLayout banner of a type such as "BANNER_320x50" (the default) or
// "BANNER_300x250". loadAd() asks for ad data through CommonUtils.getFenneraAdData; the stand-in
// HTTP service fails every call, so the listener gets onLoadedAdInfo(false, "No fill"), or
// (false, "Empty UnitId") when no unit id was set. Answers come on the main looper; destroyAd()
// drops any answer still on its way and empties the view. Ad data given to setMainLayout/updateUI
// (InterstitialDialog's small interstitial) is shown as the first ad's image, sized to the banner
// type; a click opens its landing URL. After a shown ad the banner loads again every interval
// seconds.
package com.fennera.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennera.manager.LogPrint;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraBannerCallback;
import com.httpmodule.Call;
import com.httpmodule.Callback;
import com.httpmodule.FenneraResponse;
import com.imgmodule.ImageModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RectBannerView extends FrameLayout {

    private static final String DEFAULT_TYPE = "BANNER_320x50";
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String bannerType;
    private String unitId;
    private int intervalSeconds;
    private iFenneraBannerCallback listener;
    private ImageView imageView;
    /** Raised by every load and by destroyAd; an answer for an older load is dropped. */
    private int generation;

    public RectBannerView(Context context) {
        this(context, DEFAULT_TYPE);
    }

    public RectBannerView(Context context, String bannerType) {
        super(context);
        this.bannerType = bannerType == null ? DEFAULT_TYPE : bannerType;
    }

    public RectBannerView setBannerUnitId(String unitId) {
        this.unitId = unitId;
        return this;
    }

    public RectBannerView setInterval(int seconds) {
        this.intervalSeconds = seconds;
        return this;
    }

    public RectBannerView setAdListener(iFenneraBannerCallback listener) {
        this.listener = listener;
        return this;
    }

    public void loadAd() {
        final int current = ++generation;
        handler.removeCallbacksAndMessages(null);
        if (TextUtils.isEmpty(unitId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    report(current, false, "Empty UnitId");
                }
            });
            return;
        }
        CommonUtils.getFenneraAdData(getContext(), unitId, CommonUtils.getDefaultParams(getContext()),
                true, -1, false, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogPrint.d("banner ad data failed: " + e.getMessage());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                report(current, false, "No fill");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, FenneraResponse response) {
                        String body = null;
                        try {
                            if (response != null && response.isSuccessful() && response.body() != null) {
                                body = response.body().string();
                            }
                        } catch (IOException e) {
                            LogPrint.d("banner ad data unreadable: " + e.getMessage());
                        }
                        final String data = body;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (current != generation) {
                                    return;
                                }
                                if (TextUtils.isEmpty(data)) {
                                    report(current, false, "No fill");
                                } else {
                                    setMainLayout(data);
                                    updateUI(data, false);
                                }
                            }
                        });
                    }
                });
    }

    public void destroyAd() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
        imageView = null;
    }

    /** Builds the banner's content: one image view the size of the banner type. */
    public void setMainLayout(String adData) {
        removeAllViews();
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int width = LayoutParams.MATCH_PARENT;
        int height = LayoutParams.WRAP_CONTENT;
        Matcher size = SIZE.matcher(bannerType);
        if (size.find()) {
            width = Utils.convertDpToPx(getContext(), Integer.parseInt(size.group(1)));
            height = Utils.convertDpToPx(getContext(), Integer.parseInt(size.group(2)));
        }
        addView(imageView, new LayoutParams(width, height, Gravity.CENTER));
    }

    /** Shows the first ad of adData (client[0].data[0]) and reports whether there was one. */
    public void updateUI(String adData, boolean isBacon) {
        final int current = generation;
        if (imageView == null) {
            setMainLayout(adData);
        }
        JSONObject ad;
        try {
            JSONArray data = new JSONObject(adData).getJSONArray("client").getJSONObject(0).getJSONArray("data");
            ad = data.length() == 0 ? null : data.getJSONObject(0);
        } catch (JSONException e) {
            LogPrint.d("banner ad data not readable: " + e.getMessage());
            ad = null;
        }
        if (ad == null || TextUtils.isEmpty(ad.optString("img"))) {
            report(current, false, "No fill");
            return;
        }
        ImageModule.with(getContext()).load(ad.optString("img")).fitCenter().dontAnimate().into(imageView);
        final String landingUrl = ad.optString(TextUtils.isEmpty(ad.optString("drcUrl")) ? "purl" : "drcUrl");
        final boolean bacon = isBacon;
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
                if (!TextUtils.isEmpty(landingUrl)) {
                    Utils.getBrowserPackageName(getContext(), landingUrl, bacon);
                }
            }
        });
        report(current, true, "");
        if (intervalSeconds > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, intervalSeconds * 1000L);
        }
    }

    private void report(int requestGeneration, boolean result, String reason) {
        if (requestGeneration != generation) {
            return;
        }
        if (listener != null) {
            listener.onLoadedAdInfo(result, reason);
        }
    }
}
