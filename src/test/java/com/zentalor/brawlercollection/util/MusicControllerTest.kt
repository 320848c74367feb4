/*
 * Drives MusicController through play, stop and release under Robolectric. It reads the
 * controller's private mediaPlayer by reflection and checks the shadow player's state after each
 * step.
 */
package com.zentalor.brawlercollection.util

import android.media.MediaPlayer
import android.os.Looper
import com.zentalor.brawlercollection.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State

@RunWith(RobolectricTestRunner::class)
class MusicControllerTest {
    @Test
    fun playsStopsAndReleasesItsTracks() {
        // Every data source gets a 1000 ms duration and no preparation delay, so each track can be
        // prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val controller = MusicController(RuntimeEnvironment.getApplication(),
                listOf(R.raw.brawl_stars_ingame_01, R.raw.brawl_panic_time_01))
        // Renaming the mediaPlayer field breaks this lookup.
        val mediaPlayer = MusicController::class.java.getDeclaredField("mediaPlayer")
                .apply { isAccessible = true }.get(controller) as MediaPlayer
        val player = shadowOf(mediaPlayer)

        controller.play(0)
        // Idling the main looper lets the posted preparation finish before the state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(State.STARTED, player.state)
        // Playing another track replaces the one that plays.
        controller.play(1, loop = false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(State.STARTED, player.state)
        assertEquals(false, mediaPlayer.isLooping)
        // After stop the same player is IDLE again, and after release it is END.
        controller.stop()
        assertEquals(State.IDLE, player.state)
        controller.release()
        assertEquals(State.END, player.state)
    }
}
