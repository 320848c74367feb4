package com.zentalor.brawlercollection.manager

import com.zentalor.brawlercollection.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSoundPool
import android.media.SoundPool
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SoundManagerTest {
    private val pool: ShadowSoundPool
        get() = shadowOf(SoundManager::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(SoundManager) as SoundPool)

    private fun waitFor(check: () -> Boolean) {
        repeat(100) { if (check()) return; Thread.sleep(20) }
    }

    @Test
    fun playsAResourceAndAFileUnderFilesDirAndCachesTheirIds() {
        // Ids cached by earlier tests of this JVM belong to the pools of earlier Applications.
        listOf("soundResIdTable", "soundAssetIdTable").forEach {
            (SoundManager::class.java.getDeclaredField(it).apply { isAccessible = true }.get(SoundManager) as MutableMap<*, *>).clear()
        }
        SoundManager.playSound(R.raw.menu_click_05)
        waitFor { pool.wasResourcePlayed(R.raw.menu_click_05) }
        assertTrue(pool.wasResourcePlayed(R.raw.menu_click_05))

        val file = File(RuntimeEnvironment.getApplication().filesDir, "assets/bo/bo_hurt_02.ogg")
        file.parentFile!!.mkdirs()
        file.writeBytes(ByteArray(1))
        SoundManager.playSound("assets/bo/bo_hurt_02.ogg")
        waitFor { pool.wasPathPlayed(file.path) }
        assertTrue(pool.wasPathPlayed(file.path))

        // A second play reuses the cached sample id instead of loading again.
        val ids = SoundManager::class.java.getDeclaredField("soundResIdTable").apply { isAccessible = true }.get(SoundManager) as Map<*, *>
        val id = ids[R.raw.menu_click_05]
        pool.clearPlayed()
        SoundManager.playSound(R.raw.menu_click_05)
        waitFor { pool.wasResourcePlayed(R.raw.menu_click_05) }
        assertEquals(id, ids[R.raw.menu_click_05])
        assertEquals(1, ids.size)
    }
}
