/*
 * Checks the jump game's scrolling tunnel. It reads BackgroundView's private tunnelList through
 * reflection and compares snapshots of that list as the main looper's clock moves forward. One
 * test expects one column per pixel of measured width, a shift of one column per step, and no
 * change once the screen is destroyed. The other expects a screen closed within its first half
 * second never to fill the list.
 */
package com.zentalor.brawlercollection.ui.game3

import android.os.Looper
import android.view.ViewGroup
import com.zentalor.brawlercollection.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JumpGameActivityTest {
    private lateinit var controller: ActivityController<JumpGameActivity>
    private lateinit var view: BackgroundView

    /** Opens the screen and hands back its tunnel's columns. */
    private fun open(): List<*> {
        AppPreferences.USE_BGM.value = false
        controller = Robolectric.buildActivity(JumpGameActivity::class.java).setup()
        view = controller.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as BackgroundView
        // Returns the live list rather than a copy, so later reads see the view's changes.
        // toList() is used where a fixed snapshot is needed.
        return BackgroundView::class.java.getDeclaredField("tunnelList").apply { isAccessible = true }.get(view) as List<*>
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun theTunnelFillsTheScreenAndScrollsByOneColumnEachStep() {
        val tunnel = open()
        // 1150 ms passes the first second, after which the tunnel is running and full.
        idle(1150)
        assertEquals(view.measuredWidth, tunnel.size)
        assertTrue(view.measuredWidth > 0)
        val before = tunnel.toList()
        idle(100)
        // The first column is dropped and a new one joins at the end.
        assertEquals(before.drop(1), tunnel.dropLast(1))
        // Guards against a tunnel that never moved, since an unchanged list would also pass the
        // shift check above.
        assertTrue(before != tunnel)
        controller.pause().stop().destroy()
        // The tunnel stops with the screen.
        val last = tunnel.toList()
        idle(500)
        assertTrue(last == tunnel)
    }

    @Test
    fun aScreenClosedWithinTheFirstSecondStartsNoTunnel() {
        val tunnel = open()
        idle(500)
        controller.pause().stop().destroy()
        // Waits well past the first second to show that no delayed start survives the destroy.
        idle(1500)
        assertTrue(tunnel.isEmpty())
    }
}
