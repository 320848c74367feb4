/*
 * Web view client for the interstitial's script web view, working in two steps with
 * WebViewSetupRunnable. If setup had to load the AU ID page, the end of that page triggers the ad
 * script load, and a later page finish shows the ad container. A main-frame or SSL error tears the
 * web view down and then either advances mediation or reports "No fill" once and dismisses the
 * dialog. A link tap leaves the web view and opens an external activity, and the host is told
 * about the click.
 */
package com.fennera.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennera.manager.LogPrint;
import com.fennera.manager.SpManager;

class DialogWebViewClient extends WebViewClient{
    final WebViewSetupRunnable setup;
    DialogWebViewClient(WebViewSetupRunnable setup){
        this.setup = setup;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        //---------------------------------
        // AU ID Finish
        //---------------------------------
        if (url.contains("/servlet/auid")) {
            // The "mbadapter" type loads the fennera script by number. Any other adapter string,
            // for example "77_abc", is passed whole to loadSSPScript, which splits it on
            // underscores.
            if (setup.adapterType.equals("mbadapter")) {
                setup.dialog.loadFenneraScript(setup.scriptNo);
            } else {
                setup.dialog.loadSSPScript(setup.adapterType);
            }
        } else {
            // Any other finished page, such as the ad script itself, shows the container that
            // WebViewSetupRunnable may have hidden during setup.
            setup.dialog.mTargetLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedError : " + error.getDescription());
        LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedError url : " + request.getUrl());
        // ERROR_UNKNOWN and errors of the page's own resources (images, scripts, trackers) are
        // ignored, so that only a failed main frame ends the ad.
        if (error.getErrorCode() == WebViewClient.ERROR_UNKNOWN || !request.isForMainFrame()) {
            //not check
            return;
        }
        if (setup.dialog.mTargetLayout != null) {
            setup.dialog.mTargetLayout.removeAllViews();
        }
        if (setup.dialog.mWebview == null) {
            return;
        }
        // Blanking the page before pause and destroy stops the failed content from staying on
        // screen while mediation moves on.
        setup.dialog.mWebview.loadUrl("about:blank");
        setup.dialog.mWebview.onPause();
        setup.dialog.mWebview.destroy();
        boolean isLastMediation = setup.dialog.mediationManager != null ? !setup.dialog.mediationManager.next() : true;
        if (isLastMediation) {
            //no next mediation
            if (setup.dialog.mInterstitialAdCallback != null && !setup.dialog.isFail) {
                setup.dialog.isFail = true;
                setup.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
            }
            setup.dialog.dismiss();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel() refuses the certificate, so a page with an SSL error is never shown, and the
        // load is treated as a failed ad.
        handler.cancel();
        LogPrint.d("!!!!!!!!!!!!!!!!!!!!!!! onReceivedSslError : " + "");
        if (setup.dialog.mWebview == null) {
            return;
        }
        setup.dialog.mWebview.onPause();
        setup.dialog.mWebview.destroy();
        setup.dialog.mTargetLayout.removeAllViews();
        boolean isLastMediation = setup.dialog.mediationManager != null ? !setup.dialog.mediationManager.next() : true;
        if (isLastMediation) {
            //no next mediation
            if (setup.dialog.mInterstitialAdCallback != null && !setup.dialog.isFail) {
                setup.dialog.isFail = true;
                setup.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
            }
            setup.dialog.dismiss();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Links to the ad domain get the stored AU ID added as an extra query parameter. For
        // example, "...?x=1" becomes "...?x=1&au_id=" followed by the stored value.
        if (url.contains("mediacategory.com")) {
            url = url+"&au_id="+ SpManager.getString(setup.dialog.mContext, "Key.AUID");
        }
        intent.setData(Uri.parse(url));
        // NEW_TASK lets the start succeed when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // On success the host gets ADCLICK and the page's mixerClickFn runs. Returning true
            // keeps the ad web view from navigating itself.
            setup.dialog.mContext.startActivity(intent);
            if (setup.dialog.mInterstitialAdCallback != null) {
                setup.dialog.mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);
            }
            if (setup.dialog.mWebview != null) {
                setup.dialog.mWebview.loadUrl("javascript:mixerClickFn();");
            }
        } catch (ActivityNotFoundException e) {
            // When no app handles the URL, a chooser is started instead and the default result is
            // returned.
            Intent i = Intent.createChooser(intent, "title");
            setup.dialog.mContext.startActivity(i);
            return super.shouldOverrideUrlLoading(view, url);
        }
        return true;
    }

}
