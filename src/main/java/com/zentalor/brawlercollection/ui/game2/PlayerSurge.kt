/*
 * Sets up a Player with Surge's stats through one PlayerInfo: six life, a speed argument of 4, and
 * an attack box of 60 by 100.
 */
package com.zentalor.brawlercollection.ui.game2

import android.content.Context
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.dp

/**
 * Here hitCounter grows 1, 2, 3, 4 across the entries, while powers stay 2 and reloads stay 500.
 */
class PlayerSurge(
    context: Context
) : Player(
    context, PlayerInfo(
        R.drawable.flying_surge_2,
        R.drawable.flying_surge_2_damaged,
        "assets/surge/surge_die_vo_01.ogg",
        "assets/surge/surge_atk_01.ogg",
        6,
        dp(110, context),
        dp(30, context),
        dp(4, context),
        90f,
        listOf(2, 2, 2, 2),
        listOf(500, 500, 500, 500),
        listOf(1, 2, 3, 4),
        dp(10, context),
        listOf(R.drawable.sonic1, R.drawable.sonic2, R.drawable.sonic3, R.drawable.sonic4),
        dp(60, context).toFloat(),
        dp(100, context).toFloat(),
        90f
    )
)
