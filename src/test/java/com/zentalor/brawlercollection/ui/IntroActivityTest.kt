/*
 * Checks how IntroActivity starts up: the local-play choice, unpacking the sound archive into
 * filesDir/assets, restoring a stored local user, and jumping to the ban screen once the day's
 * limit is spent. launch builds the screen and lets three seconds of main-looper time pass so the
 * choice dialog can appear. nextStarted then polls for the screen that the unzip coroutine starts.
 * The unpacked files and the preferences stay in app storage for the rest of a test, so the second
 * launch sees what the first one wrote.
 */
package com.zentalor.brawlercollection.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.Brawler
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.ui.list.BrawlerListActivity
import com.zentalor.brawlercollection.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {
    private fun launch(): IntroActivity {
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        // The choice dialog appears after a delay, so the looper is advanced before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return activity
    }

    /** Waits for the unzip coroutine and returns the next screen started. */
    private fun nextStarted(activity: IntroActivity): Intent? {
        // Up to 100 tries 50 ms apart, about five seconds, idling the looper each time; returns
        // null if nothing starts.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    @Test
    fun localPlayUnpacksTheSoundsAndOpensTheList() {
        val activity = launch()
        val choice = ShadowDialog.getLatestDialog().findViewById<View>(R.id.secondCardView)
        activity.onClick(choice)

        val next = nextStarted(activity)!!
        assertEquals(BrawlerListActivity::class.java.name, next.component!!.className)
        // The list replaces the whole task, so the intro is not left beneath it.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("User", User.currentUser!!.name)
        assertEquals(AppPreferences.LOGIN_CHOOSE_LOCAL, AppPreferences.LOGIN_CHOOSE.value)
        // The local user is saved as JSON in LOCAL_USER.
        assertTrue((AppPreferences.LOCAL_USER.value as String).contains("\"name\":\"User\""))
        // One coin per unpacked sound file.
        assertEquals("1", Brawler.SHELLY.coin)

        // Folders and files of the archive, the top-level file included.
        val assets = File(activity.filesDir, "assets")
        // One folder per Brawler, named after the lowercased enum name.
        Brawler.values().forEach { assertTrue(it.name, File(assets, it.name.lowercase(Locale.US)).isDirectory) }
        assertTrue(File(assets, "bo/bo_hurt_02.ogg").isFile)
        assertTrue(File(assets, "spike_ulti_explo_01.ogg").isFile)

        // A second launch finds the archive and goes straight on.
        File(assets, "bo/bo_hurt_02.ogg").delete()
        val again = launch()
        again.onClick(ShadowDialog.getLatestDialog().findViewById(R.id.secondCardView))
        assertNotNull(shadowOf(again).nextStartedActivity)
        assertTrue(!File(assets, "bo/bo_hurt_02.ogg").exists())
    }

    @Test
    fun storedLocalUserWithMissingKeysFallsBackToDefaults() {
        AppPreferences.NOTICE_VERSION.value = 1
        AppPreferences.LOGIN_CHOOSE.value = AppPreferences.LOGIN_CHOOSE_LOCAL
        // A local login is already chosen, and the stored JSON carries only the trophy count.
        AppPreferences.LOCAL_USER.value = "{\"trophy\":7}"
        nextStarted(launch())

        val user = User.currentUser!!
        assertEquals(7, user.trophy)
        // The missing keys take defaults: 0 coins and one '0' per Brawler in status.
        assertEquals(0, user.coin)
        assertEquals("0".repeat(Brawler.values().size), user.status)
        assertEquals("2.13.1", user.version)
    }

    @Test
    fun aSpentDailyLimitOpensTheBanScreen() {
        val today = SimpleDateFormat("yyyy_MM_dd", Locale.US).format(System.currentTimeMillis())
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Zero minutes left under today's key.
        app.getSharedPreferences("LimitManager", Context.MODE_PRIVATE).edit().putInt(today, 0).commit()

        val activity = launch()
        // The ban screen starts, and the choice dialog never appears.
        assertEquals(BanActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
