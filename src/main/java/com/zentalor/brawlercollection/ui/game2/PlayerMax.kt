/*
 * Sets up a Player with Max's stats through one PlayerInfo: four life, a rotation of 100f, and
 * lightening sprites for the attack.
 */
package com.zentalor.brawlercollection.ui.game2

import android.content.Context
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.dp

/**
 * Reloads fall 500, 400, 300, 200 across the four entries, while powers stay 2 and hitCounter
 * stays 4.
 */
class PlayerMax(
    context: Context
) : Player(
    context, PlayerInfo(
        R.drawable.flying_max,
        R.drawable.flying_max_damaged,
        "assets/max/max_die_vo_04.ogg",
        "assets/max/max_atk_01.ogg",
        4,
        dp(100, context),
        dp(25, context),
        dp(6, context),
        100f,
        listOf(2, 2, 2, 2),
        listOf(500, 400, 300, 200),
        listOf(4, 4, 4, 4),
        dp(16, context),
        listOf(R.drawable.lightening1, R.drawable.lightening2, R.drawable.lightening3, R.drawable.lightening4),
        dp(80, context).toFloat(),
        dp(35, context).toFloat(),
        90f
    )
)
