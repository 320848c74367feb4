/*
 * Robolectric tests of AdLayout and MyFenneraAdView. They check which network a banner starts with
 * by locale, the AdMob fallback on no-fill, the delay after a click, that a destroyed layout takes
 * no late ad, and the retry after a no-fill.
 */
package com.zentalor.brawlercollection.ads

import android.os.Looper
import com.fennera.sdk.RectBannerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.ui.camera.GalleryActivity
import com.zentalor.brawlercollection.util.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AdLayoutTest {
    /**
     * Locale.setDefault is global to the JVM, so the locale at start is saved and put back after
     * every test.
     */
    private val locale = Locale.getDefault()

    @Before
    fun noMusic() {
        // Background music is turned off before each test.
        AppPreferences.USE_BGM.value = false
    }

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /**
     * Runs every main-looper task due now, without moving time forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun bannerAsksFenneraFirstInKoreaAndFallsBackToAdMob() {
        Locale.setDefault(Locale.KOREA)
        val activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        // After setup, the activity's own layout already holds the AdMob banner with the
        // configured unit id.
        val adView = activity.findViewById<AdLayout>(R.id.adLayout).getChildAt(0) as AdView
        assertEquals("YOUR_ADMOB_BANNER_UNIT_ID", adView.adUnitId)

        // The Fennera view joins only when an ad loads; its "no fill" brings AdMob in.
        val adLayout = AdLayout(activity)
        adLayout.start()
        // start() adds nothing at first. After the looper runs, the no-fill has arrived and the
        // AdMob banner is child 0.
        assertEquals(0, adLayout.childCount)
        idle()
        assertTrue(adLayout.getChildAt(0) is AdView)

        // A click holds the next ad back for three minutes.
        val before = System.currentTimeMillis()
        adView.adListener!!.onAdClicked()
        // 180_000 ms is three minutes, so nextAdTime must lie three minutes after a moment inside
        // the click.
        assertTrue(AdLayout.nextAdTime in before + 180_000..System.currentTimeMillis() + 180_000)
    }

    @Test
    fun otherLocalesStartWithAdMobAndADestroyedLayoutTakesNoLateAnswer() {
        val activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        // KOREAN has a language but no country. The layout starts with AdMob right away, unlike
        // the KOREA locale above.
        Locale.setDefault(Locale.KOREAN)
        val korean = AdLayout(activity)
        korean.start()
        val adMob = korean.getChildAt(0) as AdView
        // Destroying the layout destroys its AdMob banner too.
        korean.destroy()
        var loaded = false
        adMob.adListener = object : AdListener() { override fun onAdLoaded() { loaded = true } }
        adMob.loadAd(AdRequest.Builder().build())
        // After destroy() the banner's listener never hears a loaded ad.
        assertFalse(loaded)

        Locale.setDefault(Locale.KOREA)
        val adLayout = AdLayout(activity)
        adLayout.start()
        adLayout.destroy()
        idle()
        // The layout is destroyed before its answer is processed, so the late answer adds no
        // child.
        assertEquals(0, adLayout.childCount)
    }

    @Test
    fun fenneraViewRetriesANoFillAfterFiveSeconds() {
        val activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        val parent = activity.findViewById<AdLayout>(R.id.adLayout)
        val view = MyFenneraAdView(activity, parent)
        // Reads the private generation counter of RectBannerView through reflection, to count
        // loads.
        val loads = RectBannerView::class.java.getDeclaredField("generation").apply { isAccessible = true }
        idle()
        assertEquals(1, loads.getInt(view))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(2, loads.getInt(view))
        // A no-fill leaves the view unattached.
        assertTrue(view.parent == null)

        // A loaded ad joins the layout once, however often the refresh loads again.
        view.onLoadedAdInfo(true, "")
        // The second loaded ad adds nothing. Adding a view that already has a parent would throw
        // IllegalStateException.
        view.onLoadedAdInfo(true, "")
        assertEquals(parent, view.parent)
    }
}
