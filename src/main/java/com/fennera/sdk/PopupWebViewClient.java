/*
 * Handles link taps inside windows that the ad page opens through
 * DialogWebChromeClient.onCreateWindow. Each URL goes to an external activity, with the AU ID
 * added for the ad domain and a click reported, as DialogWebViewClient does; a tap on the info
 * page also sends the dialog's main web view back one page.
 */
package com.fennera.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennera.manager.SpManager;

class PopupWebViewClient extends WebViewClient {

    final DialogWebChromeClient chrome;
    PopupWebViewClient(DialogWebChromeClient chrome){
        this.chrome = chrome;
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Same rule as DialogWebViewClient: the stored AU ID is added as an extra query parameter
        // to ad-domain links.
        if (url.contains("mediacategory.com")) {
            url = url+"&au_id="+SpManager.getString(chrome.setup.dialog.mContext, "Key.AUID");
        }
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            chrome.setup.dialog.mContext.startActivity(intent);
            if (chrome.setup.dialog.mInterstitialAdCallback != null) {
                chrome.setup.dialog.mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);
            }
            if (chrome.setup.dialog.mWebview != null) {
                chrome.setup.dialog.mWebview.loadUrl("javascript:mixerClickFn();");
            }
        } catch (ActivityNotFoundException e) {
            Intent i = Intent.createChooser(intent, "Title");
            chrome.setup.dialog.mContext.startActivity(i);
        }
        //팝업창 처리
        if (chrome.setup.dialog.mWebview != null && url.contains("//img.fennera.net/ad/linfo.php")) {
            chrome.setup.dialog.mWebview.goBack();
        }

        // Always returns true, even after the chooser fallback, so the popup web view never loads
        // the URL itself.
        return true;
    }
}
