/*
 * Makes a power cube GameObject from the power_cube drawable and gives it a fixed velocity.
 */
package com.zentalor.brawlercollection.ui.game2

import android.content.Context
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.dp

class PowerCube(context: Context) : GameObject(context, R.drawable.power_cube, dp(60, context).toFloat()) {
    init {
        dx = 0f
        // dy is negative and dx is zero, so motion is vertical only.
        dy = -dp(2, context).toFloat()
    }
}
