/*
 * Chrome client for the interstitial's script web view. It treats certain console messages as a
 * script failure and runs the same teardown as DialogWebViewClient: pause the web view, empty the
 * container, then either let the mediation manager move to its next adapter or report "No fill"
 * once and dismiss. It also hosts windows that the page opens, in a child WebView whose link taps
 * go to PopupWebViewClient. All the state it reads or changes lives on the dialog, reached through
 * the setup runnable.
 */
package com.fennera.sdk;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fennera.manager.LogPrint;

class DialogWebChromeClient extends WebChromeClient {

    /**
     * Gives access to the dialog and the adapter data; PopupWebViewClient also reaches the dialog
     * through this field.
     */
    final WebViewSetupRunnable setup;

    DialogWebChromeClient(WebViewSetupRunnable setup){
        this.setup = setup;
    }


    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        LogPrint.d("!!!!! onConsoleMessage " + message + " of " + sourceID);
        //스크립트 오류 처리 ( wp_json 메시지는 제외 )
        if ((message.contains("Uncaught SyntaxError:")
                || message.contains("Uncaught ReferenceError:")
                || message.equals("AdapterFailCallback_" + setup.dialog.mScriptNo)
                || message.equals("AdapterFailCallback")
        ) && (!message.contains("wp_json"))){
            if (setup.dialog.mWebview == null) {
                return;
            }
            setup.dialog.mWebview.onPause();
            setup.dialog.mTargetLayout.removeAllViews();
            // True when there is no mediation manager or when next() reports no further adapter;
            // when next() succeeds the dialog stays open for the next adapter.
            boolean isLastMediation = setup.dialog.mediationManager == null ? true : !setup.dialog.mediationManager.next();
            // On failure with no next mediation, the callback fires and the dialog is dismissed.
            if (isLastMediation) {
                //no next mediation
                if (setup.dialog.mInterstitialAdCallback != null && !setup.dialog.isFail) {
                    setup.dialog.isFail = true;
                    setup.dialog.mInterstitialAdCallback.onLoadedAdInfo(
                            false, "No fill");
                }
                setup.dialog.dismiss();
            }

        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        final WebView popupWebView = new WebView(setup.dialog.mContext);    //새로운 웹뷰를 하나 만들고
        view.addView(popupWebView);                                         //기존의 웹뷰 상단에 addView
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popupWebView);
        resultMsg.sendToTarget();                                           //아까 생성했던 웹뷰를 전달
        //팝업 웹뷰의 클릭 처리
        popupWebView.setWebViewClient(new PopupWebViewClient(this));
        return true;
    }
}
