/*
 * A 20dp projectile placed at the given point that rises 6dp per move, faster than the base
 * object's default 4dp.
 */
package com.zentalor.brawlercollection.ui.game2

import android.content.Context
import android.graphics.PointF
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.dp

class Missile(context: Context, point: PointF)
    : GameObject(context, R.drawable.notification_red, 20.dp(context).toFloat()) {

    init {
        setPosition(point)
        dy = -6.dp(context).toFloat()
        // Missiles fly straight up, without the spawn's sideways drift.
        dx = 0f
    }
}
