/*
 * A 60dp pickup that rises straight up 2dp per move, replacing the base class's random sideways
 * drift.
 */
package com.zentalor.brawlercollection.ui.game2

import android.content.Context
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.dp

class EnergyDrink(context: Context) : GameObject(context, R.drawable.energy_drink, 60.dp(context).toFloat()) {
    init {
        dx = 0f
        dy = -2.dp(context).toFloat()
    }
}
