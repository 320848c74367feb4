// Stand-in for the Fennera ad network's SDK class InterstitialAdDataCallback (the ad server and its
// SDK can't be had here; InterstitialDialog.loadAd(boolean) passes one to
// CommonUtils.getFenneraAdData). A failed request, an unsuccessful or empty answer end the load
// as "No fill" (reported once, the dialog dismissed). A non-empty answer is stored in the dialog's
// cache slot with its time and the dialog's loadAd(checkOnly) runs again, which reads it from
// there. With the stand-in FenneraHttpService only the failure happens.
package com.fennera.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fennera.manager.LogPrint;
import com.fennera.manager.SpManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class InterstitialAdDataCallback implements Callback {

    private final InterstitialDialog dialog;
    private final boolean checkOnly;

    InterstitialAdDataCallback(InterstitialDialog dialog, boolean checkOnly) {
        this.dialog = dialog;
        this.checkOnly = checkOnly;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogPrint.d("Interstitial ad data failed: " + e.getMessage());
        onMain(new Runnable() {
            @Override
            public void run() {
                noFill();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        String body = null;
        try {
            if (response != null && response.isSuccessful() && response.body() != null) {
                body = response.body().string();
            }
        } catch (IOException e) {
            LogPrint.d("Interstitial ad data unreadable: " + e.getMessage());
        }
        final String data = body;
        onMain(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(data)) {
                    noFill();
                    return;
                }
                SpManager.setString(dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA", data);
                SpManager.setLong(dialog.mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis());
                dialog.loadAd(checkOnly);
            }
        });
    }

    private void noFill() {
        if (dialog.mInterstitialAdCallback != null && !dialog.isFail) {
            dialog.isFail = true;
            dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
        }
        dialog.dismiss();
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
