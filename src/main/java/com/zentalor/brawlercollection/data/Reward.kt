/*
 * Keeps an ordered list of drawable resource ids that unlock one at a time. Progress is stored as
 * the last unlocked index in AppPreferences.REWARD. getList returns the unlocked prefix of the
 * list, and obtain moves the index forward by one and returns the newly unlocked drawable. Both
 * cast the stored value to Int, so that preference must hold an Int.
 */
package com.zentalor.brawlercollection.data

import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.util.AppPreferences

object Reward {
    /**
     * Sentinel that obtain returns once the stored index already points at the last entry.
     */
    const val NO_MORE = -1

    /**
     * Position in this list is the unlock order. Index 0 is always part of getList's result, even
     * when the stored index is 0.
     */
    private val list = listOf(
        R.drawable.die,
        R.drawable.music_icon_06,
        R.drawable.music_icon_07,
        R.drawable.music_icon_08,
        R.drawable.music_icon_09,
        R.drawable.music_icon_10,
        R.drawable.music_icon_11,
        R.drawable.music_icon_12,
        R.drawable.music_icon_13,
        R.drawable.music_icon_14,
        R.drawable.music_icon_15,
        R.drawable.music_icon_16,
        R.drawable.music_icon_17,
        R.drawable.game_mr_p,
        R.drawable.game_max,
        R.drawable.game_jacky,
        R.drawable.league_icon_01,
        R.drawable.league_icon_02,
        R.drawable.league_icon_03,
        R.drawable.league_icon_04,
        R.drawable.league_icon_05,
        R.drawable.league_icon_06,
        R.drawable.league_icon_07,
        R.drawable.league_icon_08,
        R.drawable.league_icon_09,
        R.drawable.league_icon_10,
        R.drawable.league_icon_11,
        R.drawable.league_icon_12,
        R.drawable.attack_dynamike,
        R.drawable.attack_spot,
        R.drawable.difficulty_easy,
        R.drawable.difficulty_normal,
        R.drawable.difficulty_hard,
        R.drawable.healing,
        R.drawable.music_icon_01,
        R.drawable.music_icon_02,
        R.drawable.music_icon_03,
        R.drawable.music_icon_04,
        R.drawable.music_icon_05,
        R.drawable.s_emz,
        R.drawable.s_eight_bit,
        R.drawable.s_tick,
        R.drawable.s_barley,
        R.drawable.s_poco,
        R.drawable.s_rosa,
        R.drawable.s_rico,
        R.drawable.s_darryl,
        R.drawable.s_penny,
        R.drawable.s_carl,
        R.drawable.s_jacky,
        R.drawable.s_piper,
        R.drawable.s_pam,
        R.drawable.s_frank,
        R.drawable.s_bibi,
        R.drawable.s_bea,
        R.drawable.s_mortis,
        R.drawable.s_tara,
        R.drawable.s_gene,
        R.drawable.s_max,
        R.drawable.s_mr_p,
        R.drawable.s_leon,
        R.drawable.s_crow,
        R.drawable.s_sandy
    )

    /**
     * The stored index is inclusive, hence the +1: a stored 2 yields the first three entries. A
     * stored value below -1 or at or above list.size makes subList throw.
     */
    fun getList(): List<Int> = list.subList(0, (AppPreferences.REWARD.value as Int) + 1)

    fun obtain(): Int {
        // Example: with a stored 2, newIdx is 3, and list[3] is unlocked and returned.
        val newIdx = (AppPreferences.REWARD.value as Int) + 1
        // When the stored index equals list.size - 1, newIdx equals list.size, so nothing is saved
        // and NO_MORE is returned.
        return if (newIdx < list.size) {
            // Saved before returning so that the next getList call includes this entry.
            AppPreferences.REWARD.value = newIdx
            list[newIdx]
        } else {
            NO_MORE
        }
    }
}
