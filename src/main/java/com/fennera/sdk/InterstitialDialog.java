/*
 * Shows an interstitial ad as a Dialog in one of four forms: a native layout built from JSON ad
 * data, a small banner form, a script page in a web view, or a mediation adapter's own ad. Loading
 * and showing are separate steps. loadAd fetches ad JSON, or reuses JSON cached in SpManager under
 * "Key.INTERSTITIAL_CACHE_DATA" for up to six minutes, and reports through onLoadedAdInfo. show()
 * hands the ad to the adapter, or takes the cached JSON, clears it and renders it through
 * updateUI. The isSuccess and isFail flags are shared with the web view clients and
 * WebViewSetupRunnable and are reset by loadAd(); most paths check them so each outcome is
 * reported once per load.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fennera.db.BaconDB;
import com.fennera.manager.AdapterObject;
import com.fennera.manager.BlurTransformation;
import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.FenneraHttpService;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Interstitial banner Class
/**
 * iFenneraInterstitialAdCallback------> 콜백 함수 / 전면 광고 사이클 관련 콜백
 * onClickEvent:상단 메뉴 클릭 관련 콜백 (CLOSE,ADCLICK)
 * onOpened: 전면 광고 열림 콜백 함수
 * onClosed: 전면 광고 닫힘 콜백 함수
 * onLoadedAdInfo: adData 콜백 함수 ( 로딩 성공 여부 콜백 함수 )
 */
public class InterstitialDialog extends Dialog implements View.OnClickListener
{
    /**
     * Context the dialog was built with; loadAd(boolean) casts it to Activity only on the offline,
     * non-checkOnly path, and WebViewSetupRunnable adds hardware acceleration only when it is
     * an Activity.
     */
    final Context mContext;
    //사용할 어댑터 정보
    AdapterObject mInterstitialAdapter;
    //콜백 함수
    iFenneraInterstitialAdCallback mInterstitialAdCallback = null;
    private boolean isEmptyVideoInterstitialAd = false;
    //재시도 횟수
    private final AtomicInteger mRetryCount = new AtomicInteger(0);
    /**
     * Set by setUnitId. loadAd() keeps retrying while this is empty. It is also sent as the "s"
     * request parameter, used as the fallback site number in the view-stats URL, and used as the
     * banner unit ID in the SMALL form.
     */
    private String mInterstitialSiteCode = null;
    /**
     * Used as the site number in the URL-list request; when it is empty, loadBaconAd fails with
     * "Empty bacon UnitId".
     */
    String mBaconSiteCode = null;
    /**
     * Stays -1 until setImageSizeLimit is called, and is passed unchanged to
     * CommonUtils.getFenneraAdData.
     */
    private int mImageLimit = -1;
    /**
     * Set before the success callback is sent or scheduled, so repeated load paths report success
     * once; loadAd() clears it.
     */
    boolean isSuccess = false;
    /**
     * Shared failure latch. The web view clients, WebViewSetupRunnable and this class set it
     * before sending a failure, and the delayed success runnables skip their callback when it is
     * set.
     */
    boolean isFail = false;
    /**
     * Holds the script number, or the first underscore part of an SSP adapter string.
     * DialogWebChromeClient treats the console message "AdapterFailCallback_" followed by this
     * value as a failure.
     */
    String mScriptNo = "";
    /**
     * Lets UpdateScriptUI clear the ad-domain cookie only on its first call for this instance.
     */
    private boolean isCookieInit = false;
    //전면 타입
    String mAdType;
    //스크립트 전면 웹뷰
    WebView mWebview;
    /**
     * May be null, which means there is no fallback. Every failure path calls next() and reports
     * "No fill" only when it returns false. show() also uses getCurMediationName() to choose how
     * cached data is rendered.
     */
    MediationManager mediationManager;
    /**
     * Height divided by width of the window, from setDialogSize; a 864x1536 px window gives about
     * 1.78.
     */
    private float mDisplayRatio;
    //광고 컨테이너 레이아웃
    LinearLayout mTargetLayout;
    //true 바콘광고, false fennera 광고
    private boolean mIsBacon;
    //setType 메소드에서 설정 체크
    private boolean isFull;
    private boolean isbaconInstalled;
    //root layout 클릭 리스너
    private RelativeLayout root_layout;
    /**
     * Taken from the ad data's "fenneraInfo". When it is non-empty, tapping the mark view opens
     * it.
     */
    private String fenneraInfo;

    public InterstitialDialog(Context context) {
        super(context, R.style.ThemeDim);
        this.mContext = context;
        // The no-title feature is requested before any setContentView call, which Dialog requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAdType = SpManager.getString(mContext, "Key.INTERSTITIAL_POPUP_TYPE");
        // mAdType is assigned before this call because setDialogSize reads it to detect the SMALL
        // type.
        setDialogSize(mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString()));
    }

    /**
     * Same setup as the one-argument constructor, with the ad callback set at creation time.
     */
    public InterstitialDialog(Context context, iFenneraInterstitialAdCallback thunderInterstitialAd) {
        super(context, R.style.ThemeDim);
        this.mInterstitialAdCallback = thunderInterstitialAd;
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAdType = SpManager.getString(mContext, "Key.INTERSTITIAL_POPUP_TYPE");
        setDialogSize(mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString()));
    }

    /**
     * 빌더 패턴
     * 외부에서 Dialog 호출시 build()가 들어가면 반드시 실행되는 구문이다.
     *
     * @return InterstitialDialog
     */
    public InterstitialDialog build() {
        // init() may reschedule itself every second until FenneraSDK.get returns non-null, so
        // build() can return before the cache is cleared and the window is sized.
        init();
        return this;
    }

    //스크립트 전면 타입 진행
    // mediationManager.next() 체크
    final void UpdateScriptUI(final String adapterType, final String scriptNo) {
        try {
            // Replaces any earlier content view, so mTargetLayout and mWebview point at this
            // layout's views from here on.
            setContentView(R.layout.fennera_interstitial_web);
            mTargetLayout = findViewById(R.id.t_layout);
            mWebview = findViewById(R.id.webview);
            RelativeLayout img_close = findViewById(R.id.btn_layout);
            if (img_close != null) {
                img_close.setOnClickListener(this);
                // FULL layouts move the close button 14 dp from the top and right edges;
                // updateSmallUI and updateUI apply the same adjustment.
                if(mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())){
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) img_close.getLayoutParams();
                    int margin = Utils.convertDpToPx(mContext, 14);
                    layoutParams.setMargins(0, margin, margin, 0);
                    img_close.setLayoutParams(layoutParams);
                }
            }
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            if (!isCookieInit) {
                // Clears the cookie for the ad domain once for this dialog. WebViewSetupRunnable
                // then finds no AU ID in it and loads the AU ID page.
                cookieManager.setCookie("https://mediacategory.com", "");
            }
            isCookieInit = true;
            // Setup is posted to the main looper rather than run inline, so it runs in a later
            // message after this content view is set.
            Handler handler = new Handler(Looper.getMainLooper());
            //webView SetUp
            handler.post(new WebViewSetupRunnable(
                    this, adapterType, scriptNo, cookieManager
            ));
        } catch (Exception e) {
            //error 일 경우 mediationManager.next()
            e.printStackTrace();
            LogPrint.d("ERROR", "error => "+e.toString());
            // A layout or cookie failure is handled like a failed adapter: try the next mediation,
            // otherwise report once and dismiss.
            if (mediationManager == null || !mediationManager.next()) {
                if (mInterstitialAdCallback != null && !isFail) {
                    isFail = true;
                    mInterstitialAdCallback.onLoadedAdInfo(
                            false, "No fill");
                }
                dismiss();
            }
        }
    }


    //바콘 URL 리스트 가져오기
    private boolean getBaconUrlListData() {
        // Returns true when the URL list was saved less than an hour ago, so the caller can use it
        // right away. Otherwise it starts an asynchronous download and returns false, and the
        // download later calls loadBaconAd() again. For example, a list saved at 10:00 is reused
        // at 10:30, but at 11:01 it is downloaded again.
        long chkTime = SpManager.getLong(mContext, "Key.BACON_LIST_DOWNLOAD_SAVE_TIME");

        //1시간 마다 기록한다.
        //현재 시간 1시간 지남..
        if (System.currentTimeMillis() > chkTime + (60 * 60 * 1000)) {
            //API_FENNERA_BACON_URL_LIST
            String url = Url.DOMAIN_PROTOCOL
                    + "www.mediacategory.com/servlet/API/ver2.0/JSON/sNo/"
                    + mBaconSiteCode
                    + "/BACON?type="
                    + "availableUrlList";
            // OkHttp runs these callbacks on a background thread, which is why the follow-up
            // loadBaconAd is posted to the main looper.
            FenneraHttpService.get(mContext, url, null).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => "+e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response == null
                            || !response.isSuccessful()
                            || response.body() == null) {
                        LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => "+response.message());
                        if (mInterstitialAdCallback != null && !isFail) {
                            isFail = true;
                            mInterstitialAdCallback.onLoadedAdInfo(
                                    false, "No fill");
                        }
                        return;
                    }
                    try {
                        LogPrint.d("call API_FENNERA_BACON_URL_LIST");
                        String dataStr = response.body().string();
                        // An empty body is neither cached nor retried; the load fails.
                        if (!TextUtils.isEmpty(dataStr)) {
                            SpManager.setString(mContext, "Key.BACON_URL_LIST_DATA", dataStr);
                            // Saving the time before calling loadBaconAd again is what makes that
                            // second call take the cached branch instead of downloading once more.
                            SpManager.setLong(mContext, "Key.BACON_LIST_DOWNLOAD_SAVE_TIME", System.currentTimeMillis());

                            Handler handler = new Handler(Looper.getMainLooper());
                            // loadBaconAd() calls loadBaconAd(""), and getBaconUrlListData now
                            // returns true because of the timestamp just saved.
                            handler.post(new Runnable() {
                                public void run() {
                                    //바콘 광고 호출
                                    loadBaconAd();
                                }
                            });
                        } else if (mInterstitialAdCallback != null && !isFail) {
                            isFail = true;
                            mInterstitialAdCallback.onLoadedAdInfo(
                                    false, "No fill");
                        }
                    } catch (Exception e) {
                        LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => "+e.toString());
                        if (mInterstitialAdCallback != null && !isFail) {
                            isFail = true;
                            mInterstitialAdCallback.onLoadedAdInfo(
                                    false, "No fill");
                        }
                    }
                }
            });
            return false;
        } else {
            return true;
        }
    }


    //바콘 API 호출
    final void loadBaconAd(final String href) {

        //바콘 광고 호출
        mIsBacon = true;

        //바콘 광고 사이트 코드가 없는 경우
        if (TextUtils.isEmpty(mBaconSiteCode)) {
            if (mInterstitialAdCallback != null && !isFail) {
                mInterstitialAdCallback.onLoadedAdInfo(
                        false, "Empty bacon UnitId");
                isFail = true;
            }
            return;
        }

        // Bacon ads need this specific package to be installed; without it the load fails with "No
        // fill".
        if (!Utils.isPackageInstalled("com.nhn.android.search", mContext)) {
            if (mInterstitialAdCallback != null && !isFail) {
                mInterstitialAdCallback.onLoadedAdInfo(
                        false, "No fill");
                isFail = true;
            }
            return;
        }

        //바콘 리스트 ok
        //바콘 실제 호출
        //getBaconUrlListData = true 1시간 이내 받은 리스트 사용 , false 리스트를 다시 받은 뒤 재호출
        if (getBaconUrlListData()) {
            // CommonUtils.getBaconData builds the ad result; an empty result is reported as a
            // wrong unit or no fill.
            String result = CommonUtils.getBaconData(mContext);
            if (TextUtils.isEmpty(result)) {
                //조회된 데이터 없음...
                if (mInterstitialAdCallback != null && !isFail) {
                    mInterstitialAdCallback.onLoadedAdInfo(
                            false, "wrong bacon Unit or No fill");
                    isFail = true;
                }
            } else {
                // Stores the result in the shared interstitial cache slot with a fresh timestamp,
                // the same slot that show() reads, and reports the load.
                SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", result);
                SpManager.setLong(mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis());
                if (mInterstitialAdCallback != null && !isSuccess) {
                    isSuccess = true;
                    mInterstitialAdCallback.onLoadedAdInfo(true, "");
                }
            }
        }
    }

    //스크립트 전면 타입 로드
    final void loadFenneraScript(String scriptNo) {
        //스크립트 광고 호출
        if (mWebview == null) {
            //다음 mediationManager Queue가 없는 , 즉 끝 지점인 경우
            if (mediationManager == null || !mediationManager.next()) {
                mTargetLayout.removeAllViews();
                if (mInterstitialAdCallback != null && !isFail) {
                    isFail = true;
                    mInterstitialAdCallback.onLoadedAdInfo(
                            false, "No fill");
                }
                dismiss();
            }
        } else {
            // Builds the script HTML for a 320_480 ad slot. The base URL gives the page the ad
            // domain as its origin for relative requests and cookies.
            String html = SciptSource.getFenneraScript(
                    mContext,
                    scriptNo,
                    "320_480");
            mScriptNo = scriptNo;

            if (mWebview != null) {
                mWebview.loadDataWithBaseURL("https://mediacategory.com", html, "text/html; charset=utf-8", "UTF-8", null);
            }
            if (mInterstitialAdCallback != null && !isSuccess) {
                // isSuccess is set right away so a second call schedules nothing more. The
                // callback waits 500 ms so a console failure reported by DialogWebChromeClient in
                // the meantime can set isFail and suppress it.
                isSuccess = true;
                // Handler() uses the calling thread's looper; this method is reached from
                // WebViewSetupRunnable and DialogWebViewClient on the main thread.
                Handler handler = new Handler();
                //ui render time
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //webview success, call back
                        if (!isFail) {
                            mInterstitialAdCallback.onLoadedAdInfo(
                                    true, "");
                        }
                    }
                }, 500);
            }

        }
    }

    //스크립트 전면 타입 ssp base
    final void loadSSPScript(String adapterType) {
        if (mWebview == null) {
            if (mediationManager == null || !mediationManager.next()) {
                mTargetLayout.removeAllViews();
                if (mInterstitialAdCallback != null && !isFail) {
                    isFail = true;
                    mInterstitialAdCallback.onLoadedAdInfo(
                            false,
                            "No fill");
                }
                dismiss();
            }
        } else {
            // The adapter string needs at least two underscore parts. For example, "77_abc" gives
            // mScriptNo "77" and both parts go to getMobMixerScript, while "abc" alone falls
            // through to mediation or failure.
            String[] adapterArr = adapterType.split("_");
            if (adapterArr.length < 2) {
                if (mediationManager == null || !mediationManager.next()) {
                    mTargetLayout.removeAllViews();
                    if (mInterstitialAdCallback != null && !isFail) {
                        isFail = true;
                        mInterstitialAdCallback.onLoadedAdInfo(
                                false, "No fill");
                    }
                    dismiss();
                }
            } else {
                mScriptNo = adapterArr[0];

                String adapterHtml = SciptSource.getMobMixerScript(mContext, adapterType, adapterArr);
                try {
                    if (mWebview != null) {
                        mWebview.loadDataWithBaseURL("https://mediacategory.com", adapterHtml, "text/html; charset=utf-8", "UTF-8", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same 500 ms delayed success report as loadFenneraScript, suppressed if isFail is
                // set in the meantime.
                if (mInterstitialAdCallback != null && !isSuccess) {
                    isSuccess = true;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //webview success, call back
                            if (!isFail) {
                                mInterstitialAdCallback.onLoadedAdInfo(
                                        true, "");
                            }
                        }
                    }, 500);
                }
            }
        }
    }

    //다이얼로그 크기 설정
    //context 별 사이즈 조정
    private void setDialogSize(boolean isFull) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // If the dialog has no window, nothing is resized, dimmed or flagged, and mDisplayRatio
        // stays unchanged.
        if (getWindow() == null)
            return;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        // isFull comes from the caller, while the SMALL check below reads mAdType, so a FULL
        // request always wins over the stored type.
        if (isFull) {
            layoutParams.width = displayMetrics.widthPixels;
            layoutParams.height = displayMetrics.heightPixels;
        } else {
            if(mAdType.equals(Key.INTERSTITIAL_TYPE.SMALL.toString())){
                // SMALL is a fixed 300x300 dp square whatever the screen size.
                layoutParams.width =  Utils.convertDpToPx(mContext,300);
                layoutParams.height = Utils.convertDpToPx(mContext,300);
            }else {
                // Example: a 1080x1920 px display gives 864x1536 px; at density 3.0 the 320x560 dp
                // minimum (960x1680 px) applies instead.
                layoutParams.width = (int) (displayMetrics.widthPixels * 0.8f);
                layoutParams.height = (int) (displayMetrics.heightPixels * 0.8f);
                if (layoutParams.width < Utils.convertDpToPx(mContext, 320)) {
                    layoutParams.width = Utils.convertDpToPx(mContext, 320);
                }
                if (layoutParams.height < Utils.convertDpToPx(mContext, 560)) {
                    layoutParams.height = Utils.convertDpToPx(mContext, 560);
                }
            }

        }
        mDisplayRatio = (float) layoutParams.height / (float) layoutParams.width;
        // A negative stored dim amount means none was set, so 0.6 is used.
        float dimAmount = SpManager.getFloat(mContext);
        layoutParams.dimAmount = dimAmount < 0 ? 0.6f : dimAmount;
        // Full-screen windows get FLAG_FULLSCREEN; all other sizes dim the activity behind them.
        getWindow().addFlags(isFull ?
                WindowManager.LayoutParams.FLAG_FULLSCREEN :
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(layoutParams);
        getWindow().setGravity(Gravity.CENTER);

    }


    private void updateSmallUI( final JSONObject adData) {
        try {
            // Expects the ad JSON to have a "client" array whose first element holds the "data"
            // array; a missing key throws and ends in the catch below.
            JSONArray client = adData.getJSONArray("client");
            JSONObject returnObj = client.getJSONObject(0);
            JSONArray data = returnObj.getJSONArray("data");
            if(data.length() == 0){
                if (mInterstitialAdCallback != null && !isFail) {
                    isFail = true;
                    mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                }
                return;
            }

            // When the host activity is not visible, this returns without showing the dialog or
            // sending any callback.
            if (!CommonUtils.isActivityVisible(mContext)) {
                //activity running 조사.
                return;
            }

            // super.show() calls Dialog.show directly; this class's own show() would read the
            // cache again.
            super.show();

            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onOpened();
            }

            setContentView(R.layout.interstitial_fennera_small_layout);

            mTargetLayout = findViewById(R.id.container);

            RelativeLayout img_close = findViewById(R.id.btn_layout);
            if (img_close != null) {
                img_close.bringToFront();
                img_close.setOnClickListener(this);
                if(mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())){
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) img_close.getLayoutParams();
                    int margin = Utils.convertDpToPx(mContext, 14);
                    layoutParams.setMargins(0, margin, margin, 0);
                    img_close.setLayoutParams(layoutParams);
                }
            }
            // The banner is sized "BANNER_300x250" and uses the interstitial unit ID.
            final RectBannerView banner = new RectBannerView(mContext, "BANNER_300x250").
                    setBannerUnitId(mInterstitialSiteCode);
            Handler handler = new Handler();
            //ui render time
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTargetLayout.addView(banner);
                    banner.setMainLayout(adData.toString());
                    banner.updateUI(adData.toString(), false);

                }
            }, 10);
        }catch (Exception e){
            e.printStackTrace();
            // Any parse or view error here counts as no fill, and the dialog is dismissed.
            if (mInterstitialAdCallback != null && !isFail) {
                isFail = true;
                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
            }
            dismiss();
        }

    }


    //UI 업데이트
    final void updateUI( final JSONObject adData2, boolean isBacon) {
        try {

            String title;
            String desc;

            LogPrint.d("Intersitial AdData : " + adData2.toString());

            // The SMALL type is rendered entirely by updateSmallUI, and nothing below runs for it.
            if (mAdType.equals(Key.INTERSTITIAL_TYPE.SMALL.toString())) {
                updateSmallUI(adData2);
                return;
            }else{
                JSONArray data = null;
                //노출 카운팅용 타겟 정보
                String channelStatus = "";
                // Fennera JSON wraps the ad as client[0].data[0] together with "fenneraInfo" and
                // "target". Bacon JSON is the ad object itself, so data stays null and adData2 is
                // used directly below.
                if (!isBacon) {
                    JSONArray client = adData2.getJSONArray("client");
                    JSONObject returnObj = client.getJSONObject(0);
                    fenneraInfo = returnObj.optString("fenneraInfo");
                    data = returnObj.getJSONArray("data");
                    // The "target" value is sent along with the impression below.
                    channelStatus = returnObj.optString("target");
                    if (data.length() == 0) {
                        if (mInterstitialAdCallback != null && !isFail) {
                            isFail = true;
                            mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                        }
                        return;
                    }
                }

                if (isEmptyVideoInterstitialAd) {
                    setDialogSize(false);
                }
                isEmptyVideoInterstitialAd = false;
                // When the activity is not visible, this returns silently. When called from
                // show(), the cached data has already been cleared, so this ad is gone.
                if (!CommonUtils.isActivityVisible(mContext)) {
                    LogPrint.d("Intersitial isActivityVisible  false");
                    return;
                }
                super.show();
                LogPrint.d("Intersitial updateUI !!!!!!");
                // onOpened fires right after the dialog appears, before its content is built.
                if (mInterstitialAdCallback != null) {
                    mInterstitialAdCallback.onOpened();
                }
                final JSONObject adData = isBacon ? adData2 : data.getJSONObject(0);
                String pcode = adData.optString("pcode");
                // The ad's own "s" value, or the unit ID when it is absent, picks the site number
                // used in the view-stats URL.
                String sno = TextUtils.isEmpty(adData.optString("s")) ? mInterstitialSiteCode : adData.optString("s");
                final String siteUrl = adData.optString("site_url");
                adData.optString("user_id");
                // The raw "drc_link" is kept as the shortcut target for Bacon clicks, even when
                // drcUrl is replaced below.
                final String drcLink = adData.optString("drc_link", "");
                String drcUrl = drcLink;
                if (!isBacon) {
                    // For fennera ads, "drcUrl" is preferred and "purl" is the fallback.
                    drcUrl = adData.optString(TextUtils.isEmpty(adData.optString("drcUrl")) ? "purl" : "drcUrl");
                }
                if (isBacon) {
                    // A Bacon landing URL that carries an "slink" query parameter is replaced by
                    // that parameter's URL-decoded value.
                    Uri uri = Uri.parse(drcUrl);
                    String aslink = uri.getQueryParameter("slink");
                    //aslink 형태로 응답이 오는 경우가 있음.
                    if (!TextUtils.isEmpty(aslink)) {
                        drcUrl = URLDecoder.decode(aslink, "UTF-8");
                    }
                }
                // This name is also the shortcut label and the value stored in BaconDB on click.
                final String groupNm = isBacon
                        ? URLDecoder.decode(adData.optString("site_title"), "UTF-8")
                        : adData.optString("site_name");
                String scValue = "";
                if (isBacon) {
                    scValue = URLDecoder.decode(adData.optString("site_code"), "UTF-8");
                } else {
                    // For fennera ads the "sc" value comes from the landing URL; it is used for
                    // frequency counting below.
                    scValue = CommonUtils.getParameter(drcUrl, "sc");
                }
                String mReplcCode = adData.optString("advrtsReplcCode", "");
                String mCtaText = adData.optString("cta_text", "");
                String mIncreaseViewKey = adData.optString("increaseViewKey");
                int[] template = new int[3];
                template[0] = R.layout.fennera_interstitial_bg;
                template[1] = R.layout.fennera_interstitial_bg2;
                template[2] = R.layout.fennera_interstitial_bg3;

                // Template 0 is the default. Only fennera ads without a product code and without
                // full-screen images get template 1 or 2.
                int templateIndex = 0;

                //전면 이미지가 없는 fennera 광고는 템플릿을 무작위로 선택
                if (!isBacon && TextUtils.isEmpty(pcode)) {
                    String fullImageUrl = adData.optString("mimg_720_1230");
                    String fullImageUrl2 = adData.optString("mimg_800_1500");
                    // A URL whose last dot comes before index 30, including an empty string where
                    // lastIndexOf gives -1, counts as having no full-screen image. nextInt(2) + 1
                    // then picks template 1 or 2.
                    if (fullImageUrl.lastIndexOf(".") < 30 && fullImageUrl2.lastIndexOf(".") < 30) {
                        templateIndex = new Random().nextInt(2) + 1;
                    }
                }
                setContentView(template[templateIndex]);

                root_layout = findViewById(R.id.fullimg_layout);


                mTargetLayout = findViewById(R.id.t_layout);
                RelativeLayout img_close = findViewById(R.id.btn_layout);
                if (img_close != null) {
                    img_close.setOnClickListener(this);
                    if(mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())){
                        RelativeLayout.LayoutParams layoutParams =
                                (RelativeLayout.LayoutParams) img_close.getLayoutParams();
                        int margin = Utils.convertDpToPx(mContext, 14);
                        layoutParams.setMargins(0, margin, margin, 0);
                        img_close.setLayoutParams(layoutParams);
                    }
                }

                // An empty "pcode" selects the app-ad layouts; any product code goes to the
                // product layout in the else branch.
                if (TextUtils.isEmpty(pcode)) {
                    if (templateIndex == 0) {
                        findViewById(R.id.fennera_light).setVisibility(View.INVISIBLE);
                        View.inflate(mContext, R.layout.interstitial_fennera_ad_layout2, mTargetLayout);
                        ImageView blur_img = mTargetLayout.findViewById(R.id.blur_img);
                        ImageView t_img = mTargetLayout.findViewById(R.id.t_img);
                        TextView t_title = mTargetLayout.findViewById(R.id.t_title);

                        LinearLayout desc_layout = mTargetLayout.findViewById(R.id.desc_fennera_layout);
                        TextView t_desc = mTargetLayout.findViewById(R.id.t_desc);

                        if (root_layout != null) {
                            root_layout.setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                        // The title prefers "pnm" and falls back to the site or group name.
                        title = !TextUtils.isEmpty(adData.optString("pnm")) ? adData.optString("pnm") : groupNm;
                        t_title.setText(title);
                        desc = adData.optString("desc");
                        if (TextUtils.isEmpty(desc)) {
                            // For Bacon ads the description text is URL-decoded.
                            desc = isBacon ? URLDecoder.decode(adData.optString("site_desc1")) : adData.optString("site_desc1");
                        }
                        t_desc.setText(desc);
                        // Six candidates, tried in order: two full-screen sizes, then the center,
                        // top, logo and app images. The first whose extension is exactly jpg, png
                        // or gif is used, and the loop stops.
                        final String[] fullImage = new String[6];
                        String fullImage2 = adData.optString("mimg_720_1230");
                        String fullImage3 = adData.optString("mimg_800_1500");
                        String centerImage = adData.optString("mimg_640_350");
                        String topImage = adData.optString("mimg_850_800");
                        String logoImage = adData.optString("mimg_250_250");
                        String appImage = adData.optString("img");
                        fullImage[0] = fullImage2;
                        fullImage[1] = fullImage3;
                        fullImage[2] = centerImage;
                        fullImage[3] = topImage;
                        fullImage[4] = logoImage;
                        fullImage[5] = appImage;

                        for (int i = 0; i < fullImage.length; i++) {
                            // The extension is the text after the last dot, so "a/b.png" gives
                            // "png" while "a/b.jpeg" matches none of the three.
                            String extension = fullImage[i].substring(fullImage[i].lastIndexOf(".") + 1);
                            if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif")) {
                                // Indexes 0 and 1 are full-screen images. They fill a new
                                // ImageView laid over the whole root layout, with the close button
                                // kept in front.
                                if (i < 2) {
                                    if (root_layout != null)
                                        root_layout.bringToFront();
                                    if (img_close != null)
                                        img_close.bringToFront();
                                    blur_img = new ImageView(mContext);
                                    blur_img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.MATCH_PARENT));
                                    root_layout.addView(blur_img);
                                    final ImageView mBlur_img = blur_img;

                                    LogPrint.d("!!!!!!!!!!!!!! fullImage : " + mBlur_img.getWidth() + ":" + mBlur_img.getHeight());
                                    Glide.with(mContext)
                                            .load(fullImage[i])
                                            .fitCenter().dontAnimate().listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }
                                    }).into(mBlur_img);
                                    // For Bacon ads the dialog is hidden, and a second request for
                                    // the "img" URL goes into the same view with
                                    // BaconImageRequestListener, which receives this dialog, the
                                    // group name and the site URL.
                                    if (isBacon) {
                                        super.hide();
                                        //appImage Error Case
                                        Glide.with(mContext).load(adData.optString("img")).fitCenter().dontAnimate().listener(new BaconImageRequestListener(this, isBacon, groupNm, siteUrl, mBlur_img)).into(mBlur_img);
                                    }
                                    break;
                                } else {
                                    // The center image, index 2, also shows the description block.
                                    if (i == 2) {
                                        desc_layout.setVisibility(View.VISIBLE);
                                    }
                                    if (blur_img != null) {
                                        Glide.with(mContext).load(fullImage[i]).fitCenter().dontAnimate().into(t_img);
                                        if (isBacon) {
                                            super.hide();
                                        }
                                        // The blurred copy sits behind the sharp image at half
                                        // opacity.
                                        blur_img.setAlpha(0.5f);
                                        final int index = i;
                                        // Glide first loads a blurred copy into blur_img. Once it
                                        // is ready, Bacon ads check the colour of the sharp image,
                                        // show the dialog again, and then reload the sharp image
                                        // center-cropped.
                                        Glide.with(mContext).load(fullImage[i]).transform(new BlurTransformation(mContext, 5)).fitCenter().dontAnimate().listener(new RequestListener<Drawable>() {

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isBlur) {
                                                //bacon color
                                                try {
                                                    if (isBacon) {
                                                        if (t_img.getDrawable() != null) {
                                                            int color = CommonUtils.setPalette(((BitmapDrawable) t_img.getDrawable()).getBitmap());
                                                            // A palette result equal to 0xffffff is reported as
                                                            // "No Image", and the dialog is dismissed without
                                                            // being shown.
                                                            if (color == 0xffffff) {
                                                                if (mInterstitialAdCallback != null && !isFail) {
                                                                    isFail = true;
                                                                    mInterstitialAdCallback.onLoadedAdInfo(
                                                                            false, "No Image");
                                                                }
                                                                dismiss();
                                                                return false;
                                                            }
                                                        }
                                                        // The dialog was hidden above; it is shown again
                                                        // only while the activity is visible.
                                                        if (!CommonUtils.isActivityVisible(mContext)) {
                                                            //activity running 조사.
                                                            return false;
                                                        }
                                                        InterstitialDialog.super.show();
                                                    }
                                                    Glide.with(mContext).load(fullImage[index])
                                                            .fitCenter().centerCrop().dontAnimate().into(t_img);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    if (mInterstitialAdCallback != null && !isFail) {
                                                        isFail = true;
                                                        mInterstitialAdCallback.onLoadedAdInfo(
                                                                false, "No Image");
                                                    }
                                                    dismiss();
                                                }

                                                // Returning false lets Glide still put the blurred
                                                // image into blur_img.
                                                return false;
                                            }

                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                // If the blurred load fails, the sharp image is
                                                // widened to the full parent width and loaded
                                                // directly.
                                                RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) t_img.getLayoutParams();
                                                imgParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                                                t_img.setLayoutParams(imgParams);
                                                Glide.with(mContext)
                                                        .load(fullImage[index])
                                                        .fitCenter()
                                                        .centerCrop().dontAnimate()
                                                        .into(t_img);
                                                return false;
                                            }
                                        }).into(blur_img);
                                    }
                                    break;
                                }
                            }
                        }
                    } else {
                        // Template 1 uses ad layout 2 and template 2 uses ad layout 3; the button
                        // drawable below follows the same choice.
                        if (templateIndex == 1) View.inflate(mContext, R.layout.interstitial_fennera_ad_layout2, mTargetLayout);
                        else View.inflate(mContext, R.layout.interstitial_fennera_ad_layout3, mTargetLayout);
                        ImageView logo1_img = mTargetLayout.findViewById(R.id.logo1_img);
                        ImageView logo2_img = mTargetLayout.findViewById(R.id.logo2_img);
                        ImageView t_img = mTargetLayout.findViewById(R.id.t_img);
                        ImageView btn_img = mTargetLayout.findViewById(R.id.t_btn);
                        TextView t_title = mTargetLayout.findViewById(R.id.t_title);
                        TextView t_desc = mTargetLayout.findViewById(R.id.t_desc);

                        String logoImage = adData.optString("logo2");
                        String schonLogo = adData.optString("schon_logo");

                        String centerImage = adData.optString("mimg_850_800");
                        String squareImage = adData.optString("mimg_250_250");
                        String appImage = adData.optString("img");
                        // The first of the 850x800, 250x250 and app images whose extension
                        // contains jpg, png or gif becomes the main image; if none matches, no
                        // image is loaded.
                        String[] bothImage = {centerImage, squareImage, appImage};
                        for (int i = 0; i < bothImage.length; i++) {
                            String extension = bothImage[i].substring(bothImage[i].lastIndexOf(".") + 1);
                            if (extension.contains("jpg") || extension.contains("png") || extension.contains("gif")) {
                                Glide.with(mContext).load(bothImage[i]).fitCenter().centerCrop().dontAnimate().into(t_img);
                                break;
                            }
                        }

                        if (!TextUtils.isEmpty(logoImage))
                            Glide.with(mContext).load(logoImage).into(logo1_img);
                        if (!TextUtils.isEmpty(schonLogo))
                            Glide.with(mContext).load(schonLogo).into(logo2_img);
                        int backImage = R.drawable.interstitial_click_2;
                        if (templateIndex == 2) backImage = R.drawable.interstitial_click_3;

                        Glide.with(mContext).load(backImage).fitCenter().into(btn_img);
                        // The title is "desc" or, if empty, "pnm"; the detail line is "site_desc1"
                        // or, if empty, "site_desc2".
                        String description = adData.optString("desc");
                        if (TextUtils.isEmpty(description)) {
                            description = adData.optString("pnm");
                        }
                        String detail = adData.optString("site_desc1");
                        if (TextUtils.isEmpty(detail)) {
                            detail = adData.optString("site_desc2");
                        }
                        t_title.setText(description);
                        t_desc.setText(detail);
                    }
                } else {
                    //bacon bg 처리
                    RelativeLayout bacon_bg = findViewById(R.id.bacon_bg);
                    if (bacon_bg != null) {
                        bacon_bg.setVisibility(View.GONE);
                    }
                    ImageView fennera_light = findViewById(R.id.fennera_light);
                    if (fennera_light != null) {
                        fennera_light.setVisibility(View.VISIBLE);
                    }
                    // Product layout: it shows the logo, title, site lines, a price or
                    // call-to-action, and a square image.
                    View.inflate(mContext, R.layout.interstitial_sr_layout, mTargetLayout);
                    root_layout.setBackgroundColor(Color.parseColor("#eaeaea"));
                    ImageView t_logo = mTargetLayout.findViewById(R.id.t_logo);
                    ImageView t_img = mTargetLayout.findViewById(R.id.t_img);
                    TextView t_title = mTargetLayout.findViewById(R.id.t_title);
                    TextView t_price = mTargetLayout.findViewById(R.id.t_price);
                    TextView t_title1 = mTargetLayout.findViewById(R.id.t_title1);
                    TextView t_title2 = mTargetLayout.findViewById(R.id.t_title2);
                    ImageView blur_img = mTargetLayout.findViewById(R.id.blur_img);
                    final RelativeLayout image_layout = mTargetLayout.findViewById(R.id.image_layout);

                    String logo_url = adData.optString("logo2");
                    if (!TextUtils.isEmpty(logo_url)) {
                        Glide.with(mContext)
                                .load(logo_url)
                                .into(t_logo);
                    }
                    //title or desc
                    String text = adData.optString("pnm");
                    if (TextUtils.isEmpty(text)) {
                        text = adData.optString("site_desc1");
                    }
                    t_title1.setText(adData.optString("site_name"));
                    t_title2.setText(adData.optString("site_desc"));
                    if(mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())) {
                        t_title.setMaxLines(2);
                    }
                    t_title.setText(text);

                    //replace cta text
                    if ((TextUtils.equals(mReplcCode, "02"))
                            || (TextUtils.equals(mReplcCode, "2")) ){
                        ViewGroup.LayoutParams params = t_price.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.height = Utils.convertDpToPx(mContext, 42);
                        t_price.setLayoutParams(params);
                        t_price.setGravity(Gravity.CENTER);
                        t_price.setMinWidth(Utils.convertDpToPx(mContext, 200));
                        t_price.setTextColor(Color.WHITE);
                        t_price.setText(mCtaText);
                        t_price.setTextSize(Utils.convertDpToPx(mContext, 6));
                        Drawable image = mContext.getResources().getDrawable(
                                R.drawable.round_banner_text);
                        t_price.setBackground(image);
                    }
                    else if (!TextUtils.isEmpty(adData.optString("price")) && t_price != null) {
                        t_price.setText(CommonUtils.getCommaNumeric(adData.optString("price")) + mContext.getResources().getString(R.string.fennera_won));
                    }

                    String imgStr = adData.optString("img");
                    //이미지가 없으면 이미지 로드만 건너뜀
                    if (!TextUtils.isEmpty(imgStr)) {
                        String extension = imgStr.substring(imgStr.lastIndexOf(".") + 1);
                        // An image whose extension contains none of jpg, png or gif ends the ad
                        // with "No fill" and dismisses the dialog, which is already showing.
                        if (!extension.contains("jpg") && !extension.contains("png") && !extension.contains("gif")) {
                            if (mInterstitialAdCallback != null) {
                                mInterstitialAdCallback.onLoadedAdInfo(
                                        false, "No fill");
                            }
                            dismiss();
                            return;
                        }
                        //정사각형 이미지 영역
                        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) image_layout.getLayoutParams();
                        // Makes the image area square, as wide as the window minus its side
                        // margins. For example, an 864 px window with 24 px margins on each side
                        // gives 816x816.
                        imgParams.width = getWindow().getAttributes().width - imgParams.leftMargin - imgParams.rightMargin;
                        imgParams.height = imgParams.width;
                        image_layout.setLayoutParams(imgParams);

                        if (blur_img != null) {
                            // The blurred background loads first, and the sharp image is loaded
                            // whether that load succeeds or fails.
                            Glide.with(mContext)
                                    .load(imgStr)
                                    .transform(new BlurTransformation(mContext, 5)).dontAnimate().listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                    Glide.with(mContext)
                                            .load(imgStr)
                                            .fitCenter()
                                            .centerCrop().dontAnimate()
                                            .into(t_img);
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    Glide.with(mContext)
                                            .load(imgStr)
                                            .fitCenter()
                                            .centerCrop().dontAnimate()
                                            .into(t_img);
                                    return false;
                                }
                            }).into(blur_img);
                        } else {
                            Glide.with(mContext)
                                    .load(imgStr)
                                    .fitCenter()
                                    .centerCrop().dontAnimate()
                                    .into(t_img);
                        }
                    }
                }
                //노출 카운팅 처리
                final String landingUrl = drcUrl;
                // App-install style links, marked "adgubun=AT", with an "sc" value are counted for
                // frequency on display.
                if (landingUrl.contains("adgubun=AT") && !TextUtils.isEmpty(scValue)) {
                    CommonUtils.setApFrequency(mContext, scValue);
                }
                // AD 노출 카운팅 처리
                String viewStatsUrl = "www.mediacategory.com/servlet/API/ver3.0/JSON/sNo/" + sno + "/VIEW";
                // The impression is sent only when the ad supplies "increaseViewKey".
                if (!TextUtils.isEmpty(mIncreaseViewKey)) {
                    Utils.sendAdImpression(mContext, viewStatsUrl, mIncreaseViewKey, channelStatus, 1);
                }


                final ImageView fennera_mark = findViewById(R.id.fennera_mark);
                if (fennera_mark != null) {
                    fennera_mark.bringToFront();
                    // The mark is always brought to front but only becomes clickable when
                    // fenneraInfo is non-empty.
                    if (!TextUtils.isEmpty(fenneraInfo)) {
                        fennera_mark.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.getBrowserPackageName(mContext, fenneraInfo, false);
                            }
                        });
                    }
                }
                // A tap anywhere on the root layout reports ADCLICK. Bacon ads then create a
                // home-screen shortcut, record it in BaconDB and open the landing URL; fennera ads
                // only open the landing URL.
                root_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mInterstitialAdCallback != null) {
                            mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);
                        }
                        if (isBacon) {
                            //바콘 어플 호출
                            try {
                                String icon = adData.optString("site_icon");
                                // The shortcut icon is "site_icon" when it contains ".png";
                                // otherwise it is the 250x250 image or, if that is empty, "img".
                                if (!icon.contains(".png")) {
                                    icon = adData.optString("mimg_250_250").isEmpty() ?
                                            adData.optString("img") :
                                            adData.optString("mimg_250_250");
                                }
                                Utils.makeShortCutAndShow(mContext, groupNm, icon, drcLink);
                                BaconDB db = new BaconDB(mContext);
                                db.insertInstallIcon(groupNm, siteUrl);

                                // 메인 웹페이지 실행
                                Utils.getBrowserPackageName(mContext, landingUrl, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Utils.getBrowserPackageName(mContext, landingUrl, false);
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any error while building the view is reported as "No fill"; the dialog is dismissed
            // and garbage collection is requested.
            if (mInterstitialAdCallback != null && !isFail) {
                isFail = true;
                mInterstitialAdCallback.onLoadedAdInfo(
                        false, "No fill");
            }
            dismiss();
            System.gc();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    protected void init() {
        // Until FenneraSDK.get returns non-null, this reposts itself every 1000 ms with no upper
        // limit, using the calling thread's looper.
        if (FenneraSDK.get(mContext) == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }, 1000);
            return;
        }
        // Clearing the shared cache slot means a new dialog never shows ad data left by an earlier
        // load.
        SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
        // isFull is true only if setType(FULL) was called before build().
        setDialogSize(isFull);
    }

    /**
     * Resizes only; unlike init(), it neither waits for the SDK nor clears the cache.
     */
    protected void init(boolean isFull) {
        setDialogSize(isFull);
    }

    public boolean isLoaded() {
        // The cache slot is shared across dialogs through SpManager, so data saved by another
        // instance also counts here.
        String cacheData = SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA");
        // Bacon counts as loaded once loadBaconAd has cached its data.
        if (mIsBacon) {
            return !TextUtils.isEmpty(cacheData);
        } else if (!TextUtils.isEmpty(cacheData)) {
            return true;
        } else if (mInterstitialAdapter != null) {
            // With no cached JSON, a mediation adapter that holds its own ad still counts as
            // loaded.
            return mInterstitialAdapter.isAdLoad();
        } else {
            return false;
        }
    }

    /**
     * 전면광고를 불러 오는 메소드
     */

    public void loadAd() {
        //Kids Age Level Case
        if (SpManager.getBoolean(mContext, "Key.AGE_LEVEL_KIDS")) {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
            }
            return;
        }
        // Resetting both flags allows one success or failure report for this new load.
        isFail = false;
        isSuccess = false;
        //api 호출 제한 조건
        if (mRetryCount.get() > 5) {
            mRetryCount.getAndSet(0);
            if (mInterstitialAdCallback != null && !isFail) {
                mInterstitialAdCallback.onLoadedAdInfo(
                        false, "Empty UnitId");
                isFail = true;
            }
            return;
        }

        //유닛 아이디가 없으면 지연 후 재시도 ( mRetryCount 가 5회를 넘으면 실패 처리 )
        if (!TextUtils.isEmpty(mInterstitialSiteCode)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With a unit ID, this is a check-only load: the result is only reported, and
                    // the ad is shown later by show().
                    loadAd(true);
                }
            }, 10);
        } else {
            //retry 용.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, mRetryCount.incrementAndGet() * 300);
        }
    }

    //실제 애드데이터 받아오는 api
    //checkOnly : true = 로드 여부만 콜백, false = 캐시 데이터로 바로 UI 표시
    protected void loadAd(boolean checkOnly) {
        mIsBacon = false;
        //캐시 데이터 유효 시간(6분) 확인
        long chkTime = SpManager.getLong(mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME");
        if (System.currentTimeMillis() > chkTime + 360000L) {
            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
        }
        final String cacheData = SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA");
        if (!TextUtils.isEmpty(cacheData)) {
            // A check-only load with a usable cache reports success once and dismisses the dialog;
            // the cached data stays for show().
            if (checkOnly) {
                if (mInterstitialAdCallback != null && !isSuccess) {
                    LogPrint.d("Interstitial loadAd onLoadedAdInfo");
                    isSuccess = true;
                    mInterstitialAdCallback.onLoadedAdInfo(
                            true, "");
                }
                dismiss();
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                // Otherwise the cache is rendered at once and cleared afterwards; malformed JSON
                // is swallowed with no callback.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            JSONObject adData = new JSONObject(cacheData);
                            updateUI(adData, false);
                            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
                        } catch (JSONException e) {
                            e.toString();
                        }
                    }
                });
            }
        } else {
            // When there is no network, this reports or dismisses and sends no ad request.
            if (!Utils.isConnectNetwork(mContext)) {
                if (mInterstitialAdCallback != null && !isFail) {
                    LogPrint.d("Interstitial loadAd noConnectNetwork");
                    mInterstitialAdCallback.onLoadedAdInfo(
                            false, "noConnectNetwork");
                    isFail = true;
                    dismiss();
                } else {
                    // Without a callback to report to, or after a failure was already reported,
                    // the dialog is dismissed; a display load also finishes the host Activity.
                    dismiss();
                    if (!checkOnly) {
                        ((Activity) mContext).finish();
                    }
                }
                return;
            }

            Map<String, String> params = CommonUtils.getDefaultParams(mContext);
            params.put("s", mInterstitialSiteCode);

            // The request carries the default parameters plus the unit ID.
            // InterstitialAdDataCallback receives checkOnly so it can tell a report-only load from
            // one that displays.
            CommonUtils.getFenneraAdData(
                    mContext
                    , mInterstitialSiteCode
                    , params
                    , false
                    , mImageLimit
                    , false
                    , new InterstitialAdDataCallback(this, checkOnly)
            );
        }
    }

    /**
     * Public Bacon entry point; the href argument is passed as an empty string.
     */
    public void loadBaconAd() {
        loadBaconAd("");
    }

    /**
     * 전면광고를 노출합니다
     */
    public void show() {
        LogPrint.d("Intersitial show");
        // A mediation adapter with a loaded ad is shown through its own show() 10 ms later.
        // onOpened fires at once, before the adapter's result is known.
        if (mInterstitialAdapter != null && mInterstitialAdapter.isAdLoad()) {
            //미디에이션 어댑터 광고
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mInterstitialAdapter.show() && mInterstitialAdCallback != null && !isFail) {
                        //show가 실패한 경우
                        isFail = true;
                        LogPrint.d("Intersitial onLoadedAdInfo no fill");
                        mInterstitialAdCallback.onLoadedAdInfo(
                                false, "No fill");
                    }
                }
            }, 10);
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onOpened();
            }
        } else {
            // Back-button cancel is taken from a stored preference each time the ad is shown.
            setCancelable(SpManager.getBoolean(mContext, "Key.INTERSTITIAL_CANCELABLE"));
            final String cacheData = SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA");
            if (!TextUtils.isEmpty(cacheData)) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // The cache is cleared before rendering, so a second show() without a
                            // new load reports "Empty Ad data.. please load() first".
                            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
                            if (mediationManager != null) {
                                String mediationName = mediationManager.getCurMediationName();
                                // Script adapters already loaded their page in the web view during
                                // loading, so only the dialog is shown; the cached JSON is not
                                // parsed here.
                                if (TextUtils.equals(mediationName, "mbadapter")
                                        || TextUtils.equals(mediationName, "mbmixadapter")) {
                                    //스크립트 전면 수행군
                                    LogPrint.d("mbadapter call");
                                    if (CommonUtils.isActivityVisible(mContext)) {
                                        InterstitialDialog.super.show();
                                        Handler handler = new Handler();//set delay
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // After 2500 ms, if the dialog is still showing, the
                                                // web view gets focus and the page body is set to a
                                                // white background.
                                                if (mWebview != null && InterstitialDialog.super.isShowing()) {
                                                    mWebview.setFocusable(true);
                                                    mWebview.loadUrl("javascript:(function() { document.body.style.background='#fff'; })();", null);
                                                }
                                            }
                                        }, 2500);
                                    }

                                } else if (TextUtils.equals(mediationName, "appbacon")) {
                                    LogPrint.d("appbacon call");
                                    //바콘 전면 광고
                                    updateUI(new JSONObject(cacheData), true);
                                } else {
                                    //mbadapter, mbmixadapter, appbacon 가 아닌 경우의 수행군.
                                    LogPrint.d("mediationManager not null call");
                                    updateUI(new JSONObject(cacheData), false);
                                }
                            } else {
                                LogPrint.d("mediationManager null call");
                                updateUI(new JSONObject(cacheData), false);
                            }
                        } catch (JSONException e) {
                            e.toString();
                        }
                    }
                });
            } else {
                //load() 함수 수행 없이 show() 함수가 호출 되는 경우
                LogPrint.d("Intersitial cashData Null");
                if (mInterstitialAdCallback != null && !isFail) {
                    LogPrint.d("Interstitial onLoadedAdInfo Empty Ad data.. please load() first");
                    isFail = true;
                    mInterstitialAdCallback.onLoadedAdInfo(
                            false, "Empty Ad data.. please load() first");
                }
            }
        }
    }


    /**
     * 전면광고의 콜백을 설정합니다
     */

    public void setAdListener(iFenneraInterstitialAdCallback thunderInterstitialAd) {
        mInterstitialAdCallback = thunderInterstitialAd;
    }

    /**
     * 전면광고 종료나 백버튼을 눌렀을 때 실행되는 매서드 입니다
     */
    public void onBackPressed() {
        // onClosed fires even when the dialog was not showing. super.onBackPressed is not called,
        // so cancel behaviour comes from this method alone.
        try {
            if (isShowing()) {
                dismiss();
            }
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onClosed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 전면 광고의 이미지 사이즈 제한을 설정합니다.
     */
    public InterstitialDialog setImageSizeLimit(int limit) {
        this.mImageLimit = limit;
        return this;
    }

    /**
     * 전면광고를 생성하였을 때 반드시 가장 먼저 해야 할 부분이 전면 광고의 유닛 아이디를 지정하는
     * 부분입니다.
     */
    public InterstitialDialog setUnitId(String unitId) {
        // Must be set before loadAd(), or the load retries and then fails with "Empty UnitId".
        this.mInterstitialSiteCode = unitId;
        return this;
    }

    /**
     * 전면 광고를 컨트롤 하는 부분입니다.
     * 전면(Key.INTERSTITIAL_TYPE.FULL)
     * 숏컷(Key.INTERSTITIAL_TYPE.SHORTCUT)을 예시로 들 수 있습니다.
     */
    public InterstitialDialog setType(Key.INTERSTITIAL_TYPE popUpStyle) {
        // Every type sets this instance's mAdType. FULL also sets the flag used by init();
        // SHORTCUT is also persisted and so affects later dialogs.
        if (popUpStyle == Key.INTERSTITIAL_TYPE.FULL) {
            isFull = true;
        } else if (popUpStyle == Key.INTERSTITIAL_TYPE.SHORTCUT) {
            // Only SHORTCUT is written to SpManager, which the constructors read, so it becomes
            // the default type for dialogs created later.
            SpManager.setString(mContext, "Key.INTERSTITIAL_POPUP_TYPE", popUpStyle.toString());
        }
        mAdType = popUpStyle.toString();
        return this;
    }

    /**
     * 전면광고를 강제로 닫는 매서드 입니다.
     */
    public void close() {
        // Unlike onBackPressed, onClosed fires here only when the dialog was actually showing.
        if (isShowing()) {
            dismiss();
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onClosed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled. It reports CLOSE and then onClosed, empties both
        // containers so no ad views remain, and dismisses.
        if (v.getId() == R.id.btn_layout) {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.CLOSE);
                mInterstitialAdCallback.onClosed();
            }
            if (mTargetLayout != null) {
                mTargetLayout.removeAllViews();
            }
            if (root_layout != null) {
                root_layout.removeAllViews();
            }
            dismiss();
        }
    }

}
