/*
 * Hosts one banner ad in a FrameLayout and picks the network by locale. For the Korea locale a
 * Fennera banner is requested first and added only once it reports a loaded ad; on failure it is
 * replaced by an AdMob banner. Every other locale goes straight to AdMob. A click on either banner
 * pushes the shared nextAdTime three minutes ahead. start builds and loads the first view, and
 * destroy tears down whichever view exists.
 */
package com.zentalor.brawlercollection.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zentalor.brawlercollection.kotlin.minute
import com.fennera.sdk.RectBannerView
import com.fennera.sdk.callback.iFenneraBannerCallback
import java.util.Locale

class AdLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        val TAG = AdLayout::class.java.simpleName

        private const val ADMOB_TEST_UNIT = "ca-app-pub-3940256099942544/6300978111"
        private const val ADMOB_MY_BANNER_UNIT = "YOUR_ADMOB_BANNER_UNIT_ID"
        const val ADMOB_TEST_FULLSCREEN_UNIT = "ca-app-pub-3940256099942544/1033173712"
        const val ADMOB_MY_FULLSCREEN_UNIT = "YOUR_ADMOB_FULLSCREEN_UNIT_ID"

        private const val FENNERA_UNIT_ID = "YOUR_FENNERA_UNIT_ID"
        /**
         * Passed to the Fennera view's setInterval.
         */
        private const val FENNERA_INTERVAL = 60

        /**
         * Held in the companion, so one value is shared by every AdLayout; either network's click
         * callback sets it to the click time plus three minutes.
         */
        var nextAdTime: Long = 0
    }

    private var adMobAdView: AdView? = null
    private var fenneraAdView: RectBannerView? = null

    private var isDestroyed = false

    private val fenneraBannerCallback = object : iFenneraBannerCallback {

        override fun onLoadedAdInfo(result: Boolean, errorStr: String?) {
            if (result) {
                Log.i(TAG, "[Fennera] onLoadedAdInfo")

                // If success is reported more than once, adding a view that already has a parent
                // would throw, so the view is added only while detached.
                if (fenneraAdView?.parent == null) addView(fenneraAdView)
            } else {
                Log.e(TAG, "[Fennera] onLoadedAdInfo($errorStr)")

                // Fennera failed, fall back to AdMob.
                removeAllViews()
                fenneraAdView?.destroyAd()
                fenneraAdView = null
                Log.d(TAG, "AdMob start!!")
                adMobAdView = getAdMobAdView()
                addView(adMobAdView)
                adMobAdView?.loadAd(AdRequest.Builder().build())
            }
        }

        override fun onAdClicked() {
            Log.d(TAG, "[Fennera] onAdClicked")

            nextAdTime = System.currentTimeMillis() + 3.minute
        }
    }

    private val adMobAdListener = object : AdListener() {

        override fun onAdLoaded() {
            Log.i(TAG, "[AdMob] onAdLoaded")
        }

        override fun onAdClicked() {
            Log.e(TAG, "[AdMob] onAdClicked")

            nextAdTime = System.currentTimeMillis() + 3.minute
        }
    }

    private fun getFenneraAdView(): RectBannerView =
        RectBannerView(context).apply {
            setBannerUnitId(FENNERA_UNIT_ID)
            setInterval(FENNERA_INTERVAL)
            setAdListener(fenneraBannerCallback)
        }

    private fun getAdMobAdView(): AdView =
        AdView(context).apply {
            // Standard banner size for the AdMob view.
            adSize = AdSize.BANNER
            adUnitId = ADMOB_MY_BANNER_UNIT
            adListener = adMobAdListener
        }

    fun start() {

        // Locale equality compares language and country, so only ko_KR takes the Fennera branch;
        // Korean with no country, or with another region, goes to AdMob.
        when (Locale.getDefault()) {

            Locale.KOREA -> {
                Log.d(TAG, "start, Fennera is first")

                // The Fennera view is not added here; it joins the layout only once onLoadedAdInfo
                // reports success.
                fenneraAdView = getFenneraAdView()
                fenneraAdView?.loadAd()
            }

            else -> {
                Log.d(TAG, "start, Locale is not KR!! AdMob is first")

                adMobAdView = getAdMobAdView()
                addView(adMobAdView)
                adMobAdView?.loadAd(AdRequest.Builder().build())
            }

        }

    }

    /**
     * Works whether or not start ran, because both views are null-checked.
     */
    fun destroy() {
        Log.d(TAG, "destroy")

        // Both the Fennera view and the AdMob view, whichever is present, are torn down.
        isDestroyed = true
        fenneraAdView?.destroyAd()
        adMobAdView?.destroy()
    }

}
