/*
 * Builds the stronger enemy for a level: a 160dp sprite picked by level from a fixed list, placed
 * centered at the bottom and rising until it reaches mid-screen, where it stops.
 */
package com.zentalor.brawlercollection.ui.game2

import android.content.Context
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.dp

class Boss private constructor(context: Context, image: Int, level : Int)
    : Enemy2(context, image, level, 160.dp(context).toFloat()) {

    companion object {
        private val bosses = listOf(
            R.drawable.music_icon_01,
            R.drawable.music_icon_02,
            R.drawable.boss_2,
            R.drawable.boss_4,
            R.drawable.boss_5,
            R.drawable.boss_3,
            R.drawable.boss_6,
            R.drawable.boss_7,
            R.drawable.icon_takedown,
            R.drawable.rampage_icon
        )

        val count get() = bosses.size

        /**
         * level must be 1..count; level 1 maps to index 0.
         */
        fun getBoss(context: Context, level : Int): Enemy2 = Boss(context, bosses[level - 1], level)
    }

    init {
        position.x = parentWidth * 0.5f - 80.dp(context)
        position.y = context.resources.displayMetrics.heightPixels.toFloat()

        dx = 0f
        dy = -2f

        // Level 3 gives 50 * 3 + 100 = 250 life.
        life = 50 * level + 100
    }

    override fun move() {
        super.move()

        // Only vertical motion stops here; dx is already 0, so the boss then holds still.
        if (position.y < parentHeight / 2) {
            dy = 0f
        }
    }
}
