/*
 * Checks the background music that BaseActivity plays through its private MediaPlayer, using
 * GalleryActivity as the screen. A media-info provider set before the screen is built fixes the
 * shadow player's duration and preparation delay. The tests then read the player's data source and
 * state as the activity moves through its lifecycle. With the USE_BGM preference off, no track is
 * loaded at all.
 */
package com.zentalor.brawlercollection.ui

import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import com.zentalor.brawlercollection.ui.camera.GalleryActivity
import com.zentalor.brawlercollection.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    /**
     * Reads the private field by reflection; both tests call it after create at the earliest, once
     * the player exists.
     */
    private fun player(activity: BaseActivity) = shadowOf(
        BaseActivity::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(activity) as MediaPlayer
    )

    @Test
    fun playsARandomInGameTrackAndPausesWithTheScreen() {
        // A 1000 ms track with no preparation delay, so the player is already started when setup
        // returns.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val controller = Robolectric.buildActivity(GalleryActivity::class.java).setup()
        val player = player(controller.get())

        // All 14 candidate tracks as android.resource URIs built from their raw ids; because the
        // pick is random, the test only checks that the played one is among them.
        val tracks = (1..14).map { "brawl_stars_ingame_%02d".format(it) }.map { name ->
            val id = controller.get().resources.getIdentifier(name, "raw", controller.get().packageName)
            DataSource.toDataSource(controller.get(), Uri.parse("android.resource://com.zentalor.brawlercollection/$id"))
        }
        assertTrue(player.dataSource in tracks)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)

        controller.pause()
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.state)
        controller.resume()
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
    }

    @Test
    fun musicStillPreparingStartsOnceItIsPrepared() {
        // A 500 ms preparation delay keeps the player in PREPARING while the screen resumes.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 500) }
        val controller = Robolectric.buildActivity(GalleryActivity::class.java).create()
        val player = player(controller.get())
        // As on a device, a call in the wrong state puts the player in its error state.
        player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        // Resuming while still preparing must not call start early, because the emulated behaviour
        // would then move the player to its error state.
        controller.start().postCreate(null).resume()
        assertEquals(ShadowMediaPlayer.State.PREPARING, player.state)
        // Running the main looper past the 500 ms delay completes preparation, and the player
        // starts then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
    }

    @Test
    fun bgmSettingOffPlaysNothing() {
        AppPreferences.USE_BGM.value = false
        val player = player(Robolectric.buildActivity(GalleryActivity::class.java).setup().get())
        // With the setting off, no data source is ever set and the player stays IDLE.
        assertNull(player.dataSource)
        assertEquals(ShadowMediaPlayer.State.IDLE, player.state)
    }
}
