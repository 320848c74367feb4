/*
 * Checks that Reward hands out drawables one at a time in list order, and that REWARD counts the
 * entries given out.
 */
package com.zentalor.brawlercollection.data

import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardTest {
    @Test
    fun rewardsComeOneByOneInOrderUntilNoneIsLeft() {
        // The first entry counts as given from the start.
        assertEquals(listOf(R.drawable.die), Reward.getList())
        assertEquals(R.drawable.music_icon_06, Reward.obtain())
        assertEquals(listOf(R.drawable.die, R.drawable.music_icon_06), Reward.getList())

        // Jumps to index 61. After that, s_sandy comes out, then NO_MORE, which leaves REWARD at
        // 62 and the list at 62 + 1 = 63 entries.
        AppPreferences.REWARD.value = 61
        assertEquals(R.drawable.s_sandy, Reward.obtain())
        assertEquals(Reward.NO_MORE, Reward.obtain())
        assertEquals(62, AppPreferences.REWARD.value)
        assertEquals(63, Reward.getList().size)
    }
}
