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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JumpGameActivityTest {
    @Test
    fun theTunnelFillsTheScreenAndScrollsByOneColumnEachStep() {
        AppPreferences.USE_BGM.value = false
        val controller = Robolectric.buildActivity(JumpGameActivity::class.java).setup()
        val view = controller.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as BackgroundView
        val tunnel = BackgroundView::class.java.getDeclaredField("tunnelList").apply { isAccessible = true }.get(view) as List<*>

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1150))
        assertEquals(view.measuredWidth, tunnel.size)
        assertTrue(view.measuredWidth > 0)
        val before = tunnel.toList()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The first column is dropped and a new one joins at the end.
        assertEquals(before.drop(1), tunnel.dropLast(1))
        assertTrue(before != tunnel)
        controller.pause().stop().destroy()
        // The tunnel stops with the screen.
        val last = tunnel.toList()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(last == tunnel)
    }

    @Test
    fun aScreenClosedWithinTheFirstSecondStartsNoTunnel() {
        AppPreferences.USE_BGM.value = false
        val controller = Robolectric.buildActivity(JumpGameActivity::class.java).setup()
        val view = controller.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as BackgroundView
        val tunnel = BackgroundView::class.java.getDeclaredField("tunnelList").apply { isAccessible = true }.get(view) as List<*>
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(tunnel.isEmpty())
    }
}
