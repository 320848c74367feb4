/*
 * A self-loading Fennera banner that acts as its own listener. Construction sets the unit,
 * listener and interval and requests an ad. A successful load attaches the view to the supplied
 * ViewGroup, and each failed load schedules one more request. Retries keep repeating for as long
 * as loads fail.
 */
package com.zentalor.brawlercollection.ads

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.fennera.sdk.RectBannerView
import com.fennera.sdk.callback.iFenneraBannerCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MyFenneraAdView(context: Context, private val viewGroup: ViewGroup) : RectBannerView(context, "BANNER_320x50"), iFenneraBannerCallback {

    companion object {
        private val TAG = MyFenneraAdView::class.java.simpleName

        private const val UNIT_ID = "YOUR_FENNERA_UNIT_ID"
        private const val INTERVAL = 60
    }

    private var retryJob: Job? = null

    /**
     * Only stored and logged in this class.
     */
    var activate = false
        set(value) {
            field = value
            Log.d(TAG, "activate = $value")
        }

    /**
     * Unit, listener and interval are set before loadAd, so the first result already reaches
     * onLoadedAdInfo here.
     */
    init {
        setBannerUnitId(UNIT_ID)
        setAdListener(this)
        setInterval(INTERVAL)

        loadAd()
    }

    override fun onLoadedAdInfo(result: Boolean, errorStr: String?) {

        if (result) {

            Log.i(TAG, "onLoadedAdInfo($result)")
            // A refresh loads again while the view is attached, so it is added only once.
            if (parent == null) viewGroup.addView(this)

        } else {

            Log.e(TAG, "onLoadedAdInfo($errorStr)")
            // Retry after a short delay; destroyAd cancels a retry still waiting.
            retryJob = GlobalScope.launch(Dispatchers.Main) {
                // Five seconds; the coroutine runs on Dispatchers.Main, so loadAd is called from
                // the main thread.
                delay(5000)
                loadAd()
            }
        }

    }

    override fun onAdClicked() {
        Log.d(TAG, "onAdClicked")
    }

    /**
     * Overridden only to log, so the first load and each retry both show in the log.
     */
    override fun loadAd() {
        Log.d(TAG, "loadAd")
        super.loadAd()
    }

    override fun destroyAd() {
        Log.d(TAG, "destroyAd")
        retryJob?.cancel()
        super.destroyAd()
    }

}
