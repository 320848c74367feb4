/*
 * Checks the daily time limit by driving LimitManager through the Robolectric Application. The
 * limit is a count of minutes left, stored in the "LimitManager" shared preferences under a key
 * made from today's date, and an ACTION_TIME_TICK broadcast lowers it by one only when the
 * conditions allow. Each test seeds that count, calls LimitManager.start, opens or stops a screen
 * and sends ticks, then reads the count back and checks toasts and started activities. setUp
 * resets the static activationCount by reflection and switches the timer on, so each test starts
 * from no open screen.
 */
package com.zentalor.brawlercollection.manager

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.ui.BanActivity
import com.zentalor.brawlercollection.ui.SettingsActivity
import com.zentalor.brawlercollection.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LimitManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The date key for today, which both the seeds and left() use, so a run that crosses midnight
     * would look at another day's entry.
     */
    private val today = SimpleDateFormat("yyyy_MM_dd", Locale.US).format(System.currentTimeMillis())
    private val prefs = app.getSharedPreferences("LimitManager", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        // No screen is started yet in this run.
        LimitManager::class.java.getDeclaredField("activationCount").apply { isAccessible = true }.setInt(null, 0)
        // Ticks only count while this is on, as the first test shows when the count stays at 29
        // with it off.
        AppPreferences.TIMER.value = true
    }

    /** One clock minute, as the system broadcasts it. */
    private fun tick() {
        // The broadcast is delivered on the main looper, so idling it runs any registered receiver
        // before the count is read back.
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * -1 shows that nothing has been stored for today.
     */
    private fun left() = prefs.getInt(today, -1)

    @Test
    fun minutesCountOnlyWhileAScreenIsStartedAndTheTimerIsOn() {
        // Today's time is capped by a lowered setting.
        prefs.edit().putInt(today, 40).commit()
        AppPreferences.SET_TIME.value = 30
        // The first tick leaves 40, so start alone counts no minutes; the lowered cap only shows
        // once a minute is counted: min(40, 30) minus one is 29.
        assertTrue(LimitManager.start(app))
        tick()
        assertEquals(40, left())

        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        tick()
        assertEquals(29, left())
        AppPreferences.TIMER.value = false
        tick()
        assertEquals(29, left())

        AppPreferences.TIMER.value = true
        // Stopping the only started screen ends the counting even though the timer is back on.
        screen.pause().stop()
        tick()
        assertEquals(29, left())
    }

    @Test
    fun aWarningUnder5MinutesAndTheBanScreenAt0() {
        User.currentUser = User("", "Mina")
        prefs.edit().putInt(today, 4).commit()
        // With the timer off, start returns true and shows no warning even though only 4 minutes
        // remain.
        AppPreferences.TIMER.value = false
        assertTrue(LimitManager.start(app))
        assertNull(ShadowToast.getTextOfLatestToast())
        AppPreferences.TIMER.value = true
        // With the timer on, start warns with the minutes left, 4 here.
        LimitManager.start(app)
        assertEquals(app.getString(R.string.remain_time_notify, 4), ShadowToast.getTextOfLatestToast())

        Robolectric.buildActivity(SettingsActivity::class.java).setup()
        // Each counted minute under 5 repeats the warning with the new value, so 4 becomes 3.
        tick()
        assertEquals(app.getString(R.string.remain_time_notify, 3), ShadowToast.getTextOfLatestToast())
        // Two more ticks bring the count to 1 with no screen started yet; the next tick reaches 0
        // and starts BanActivity.
        repeat(2) { tick() }
        assertNull(shadowOf(app).nextStartedActivity)
        tick()
        val ban = shadowOf(app).nextStartedActivity
        assertEquals(BanActivity::class.java.name, ban.component!!.className)

        // The ban screen is built from the very Intent that was started, so its message is filled
        // from that launch and the current user.
        val message = Robolectric.buildActivity(BanActivity::class.java, ban).setup().get().findViewById<TextView>(R.id.messageTextView)
        assertEquals(app.getString(R.string.ban_message, "Mina", 20), message.text)
        // The next start goes straight to the ban screen.
        assertFalse(LimitManager.start(app))
    }
}
