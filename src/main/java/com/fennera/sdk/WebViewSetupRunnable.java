/*
 * Runs on the main looper after InterstitialDialog.UpdateScriptUI posts it, and configures the
 * dialog's script web view before loading it. It installs DialogWebChromeClient and
 * DialogWebViewClient, both of which keep this runnable to reach the dialog, adapter type and
 * script number later. If the ad-domain cookie already contains the stored AU ID, the script loads
 * at once. Otherwise the container is hidden and the AU ID page is loaded, and
 * DialogWebViewClient.onPageFinished loads the script once that page finishes. A missing web view
 * falls through to the next mediation or to a single "No fill" report.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.fennera.manager.SpManager;

class WebViewSetupRunnable implements Runnable{

    /**
     * "mbadapter" selects the fennera script identified by scriptNo; any other value is an
     * underscore-separated string for loadSSPScript.
     */
    final String adapterType;
    final String scriptNo;
    final InterstitialDialog dialog;
    final CookieManager cookieManager;
    WebViewSetupRunnable(
            InterstitialDialog dialog ,
            String adapterType ,
            String scriptNo ,
            CookieManager cookieManager
    ){
        this.dialog = dialog;
        this.adapterType = adapterType;
        this.scriptNo = scriptNo;
        this.cookieManager = cookieManager;
    }

    @Override
    public void run() {
        // Without a web view, either the mediation manager takes the next adapter or the load
        // fails and the dialog is dismissed.
        if (dialog.mWebview == null) {
            //웹뷰 없음
            boolean isLastMediation = dialog.mediationManager == null ? true : !dialog.mediationManager.next();
            if (isLastMediation){
                dialog.mTargetLayout.removeAllViews();
                if (dialog.mInterstitialAdCallback != null && !dialog.isFail) {
                    dialog.isFail = true;
                    dialog.mInterstitialAdCallback.onLoadedAdInfo(
                            false, "No fill");
                }
                dialog.dismiss();
            }

        }else{
            WebSettings webSettings = dialog.mWebview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            // Both settings are needed for window.open calls to reach
            // DialogWebChromeClient.onCreateWindow, which hosts the popup.
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(true);
            // Page database storage goes in the app's private "database" directory.
            String databasePath = dialog.mContext.getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabaseEnabled(true);
            webSettings.setDatabasePath(databasePath);
            webSettings.setDomStorageEnabled(true);
            webSettings.setBlockNetworkLoads(false);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // API 21 and later allow mixed HTTP and HTTPS content in the ad page.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            // Uses a hardware layer on KitKat and later, and a software layer on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dialog.mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                dialog.mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // setFlags -> window 객체
            if(dialog.mContext instanceof Activity){
                ((Activity)dialog.mContext)
                        .getWindow()
                        .setFlags(
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            dialog.mWebview.setVerticalScrollBarEnabled(false);
            dialog.mWebview.setBackgroundColor(Color.WHITE);
            //스크롤 막음
            dialog.mWebview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            });

            dialog.mWebview.setWebChromeClient(new DialogWebChromeClient(this));
            dialog.mWebview.setWebViewClient(new DialogWebViewClient(this));
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                // Third-party cookies are enabled for this web view on API 21 and later.
                cookieManager.setAcceptThirdPartyCookies(dialog.mWebview,true);
            }
            //쿠키 세팅
            String cookie = cookieManager.getCookie("https://mediacategory.com");
            String auId = SpManager.getString(dialog.mContext, "Key.AUID");
            //쿠키 여부 체크
            if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(auId)) {
                dialog.mTargetLayout.setVisibility(View.INVISIBLE);

            } else if (cookie != null && !cookie.contains(auId)) {
                dialog.mTargetLayout.setVisibility(View.INVISIBLE);

            } else if (cookie.contains(auId)) {
                if(adapterType.equals("mbadapter")){
                    //스크립트 전면 fennera adapter
                    dialog.loadFenneraScript(scriptNo);
                }else{
                    // loadSSPScript takes the underscore-joined adapter string.
                    dialog.loadSSPScript(adapterType);
                }
                // Returning here skips the AU ID page, so DialogWebViewClient only shows the
                // container when the script page finishes.
                return;
            }
            //---------------------------------
            // AU ID 세팅
            //---------------------------------
            String url = Url.DOMAIN_PROTOCOL + "www.mediacategory.com/servlet/auid" + "?adid=" + SpManager.getString(dialog.mContext, "Key.ADID");
            if (dialog.mWebview != null) {
                dialog.mWebview.loadUrl(url);
            }
        }
    }
}
