/*
 * Defines the regular enemy: a 50dp sprite with a random drawable from a fixed list, a life
 * counter that onHit reduces, and isAlive to tell when it is spent. Subclasses such as Boss pass
 * their own size and replace the starting life.
 */
package com.zentalor.brawlercollection.ui.game2

import android.content.Context
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.dp
import com.zentalor.brawlercollection.kotlin.random

open class Enemy2(context: Context, image: Int, level: Int, size: Float = 50.dp(context).toFloat()) : GameObject(context, image, size) {

    companion object {
        private val brawlers = listOf(
            R.drawable.s_sandy,
            R.drawable.s_leon,
            R.drawable.s_crow,
            R.drawable.s_mr_p,
            R.drawable.s_max,
            R.drawable.s_gene,
            R.drawable.s_tara,
            R.drawable.s_mortis,
            R.drawable.s_bea,
            R.drawable.s_bibi,
            R.drawable.s_frank,
            R.drawable.s_pam,
            R.drawable.s_piper,
            R.drawable.s_jacky,
            R.drawable.s_carl,
            R.drawable.s_penny,
            R.drawable.s_darryl,
            R.drawable.s_rico,
            R.drawable.s_rosa,
            R.drawable.s_poco,
            R.drawable.s_barley,
            R.drawable.s_tick,
            R.drawable.s_eight_bit,
            R.drawable.s_emz
        )

        fun getEnemy(context: Context, level : Int) = Enemy2(context, brawlers[random(brawlers.size)], level)
    }

    /**
     * Life starts at the level, so on level 1 a single default hit of 1 leaves 0 and isAlive turns
     * false.
     */
    var life = level

    fun onHit(damage: Int = 1) {
        life -= damage
    }

    val isAlive get() = life > 0
}
