/*
 * Robolectric tests of InterstitialDialog. Each test records every callback event as a line of
 * text in results, then checks the sequence after moving the main looper forward by a set time.
 * The tests cover a no-fill load, show before load, a load without a unit id, offline loading, the
 * script path with web errors, and the bacon path that reports at once. Test state such as the
 * unit id, AUID and bacon data is prepared through SpManager before build().
 */
package com.fennera.sdk

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import com.fennera.manager.SpManager
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InterstitialDialogTest {
    /**
     * JUnit makes a new test instance for each test, so each one gets its own activity, results
     * and callback.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = mutableListOf<String>()
    private val callback = object : iFenneraInterstitialAdCallback {
        // A success with an empty error string is recorded as "true " with a trailing space.
        override fun onLoadedAdInfo(result: Boolean, errorStr: String?) { results.add("$result $errorStr") }
        override fun onClickEvent(keyCode: Key.INTERSTITIAL_KEYCODE?) { results.add("click $keyCode") }
        override fun onOpened() { results.add("opened") }
        override fun onClosed() { results.add("closed") }
    }

    /**
     * Runs only the main-looper tasks that fall due within the given span. Later posted tasks stay
     * queued.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun interstitialReportsNoFillOnceAndStaysClosed() {
        // The SDK the Application creates lets build() clear an old cached ad.
        SpManager.setString(activity, "Key.INTERSTITIAL_CACHE_DATA", "{}")
        val dialog = InterstitialDialog(activity, callback).setUnitId("UNIT").build()
        assertFalse(dialog.isLoaded)

        // The load and the show each get a second. Only the single no-fill report appears: show()
        // opens nothing, and no "opened" event is recorded.
        dialog.loadAd()
        idle(1)
        dialog.show()
        idle(1)
        assertEquals(listOf("false No fill"), results)
        assertFalse(dialog.isShowing)

        // A new load reports again.
        dialog.loadAd()
        idle(1)
        assertEquals(listOf("false No fill", "false No fill"), results)
    }

    @Test
    fun showBeforeLoadAndLoadWithoutUnitIdFail() {
        val dialog = InterstitialDialog(activity, callback).build()
        // Reported at once, without idling the looper.
        dialog.show()
        assertEquals(listOf("false Empty Ad data.. please load() first"), results)

        results.clear()
        dialog.loadAd()
        // Nothing arrives in the first five seconds, and the empty unit id is reported by seven.
        // The report therefore comes between 5 and 7 seconds after loadAd().
        idle(5)
        assertEquals(emptyList<String>(), results)
        idle(2)
        assertEquals(listOf("false Empty UnitId"), results)
    }

    @Test
    fun offlineLoadReportsNoNetworkOnly() {
        // A null active network makes the load fail with noConnectNetwork and nothing else.
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .setActiveNetworkInfo(null)
        InterstitialDialog(activity, callback).setUnitId("UNIT").build().loadAd()
        idle(1)
        assertEquals(listOf("false noConnectNetwork"), results)
    }

    /**
     * Builds a request for either the page itself or one resource inside it. Only isForMainFrame
     * differs in a way the client can act on.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://mediacategory.com/" + if (mainFrame) "" else "pixel.png")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private val hostLookup = object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = "host lookup"
    }

    @Test
    fun sspScriptRunsWithItsAdapterStringAndOnlyAFailedMainFrameEndsIt() {
        SpManager.setString(activity, "Key.AUID", "A1")
        val dialog = InterstitialDialog(activity, callback).setUnitId("UNIT").build()
        // The script path with the saved AUID. The two arguments are passed as they stand.
        dialog.UpdateScriptUI("1234_x", "7")
        // The cookie holds the AUID by the time the posted setup runs.
        CookieManager.getInstance().setCookie("https://mediacategory.com", "auid=A1")
        idle(1)
        assertEquals(listOf("true "), results)

        val webView = dialog.mWebview
        val client = shadowOf(webView).webViewClient
        // An error on a sub-resource neither destroys the web view nor adds a callback.
        client.onReceivedError(webView, request(mainFrame = false), hostLookup)
        assertFalse(shadowOf(webView).wasDestroyCalled())
        assertEquals(listOf("true "), results)
        // The same error on the main frame destroys the web view and reports a no-fill after the
        // earlier success.
        client.onReceivedError(webView, request(mainFrame = true), hostLookup)
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertEquals(listOf("true ", "false No fill"), results)
    }

    @Test
    fun baconLoadReportsTheDataItFinds() {
        // Installs a package and saves a fresh download time with a client list, then loads
        // through the bacon path.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.nhn.android.search" })
        SpManager.setLong(activity, "Key.BACON_LIST_DOWNLOAD_SAVE_TIME", System.currentTimeMillis())
        SpManager.setString(activity, "Key.BACON_URL_LIST_DATA", """{"client":[]}""")
        val dialog = InterstitialDialog(activity, callback).build()
        dialog.mBaconSiteCode = "B1"
        // The result is reported synchronously, so no idle is needed before the checks.
        dialog.loadBaconAd()
        assertEquals(listOf("true "), results)
        assertTrue(dialog.isLoaded)
    }
}
