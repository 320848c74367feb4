/*
 * Sets up a Player with Crow's fixed stats by passing one PlayerInfo in field order: five life, a
 * speed argument of 5, and the flying_crow sprites.
 */
package com.zentalor.brawlercollection.ui.game2

import android.content.Context
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.dp

/**
 * Crow's reloads are all zero and its powers rise 2, 3, 4, 5, while hitCounter stays at 1.
 */
class PlayerCrow(
    context: Context
) : Player(
    context, PlayerInfo(
        R.drawable.flying_crow,
        R.drawable.flying_crow_damaged,
        "assets/crow/crow_ulti_01.ogg",
        "assets/crow/crow_dryfire_01.ogg",
        5,
        dp(80, context),
        dp(15, context),
        dp(5, context),
        90f,
        listOf(2, 3, 4, 5),
        listOf(0, 0, 0, 0),
        listOf(1, 1, 1, 1),
        dp(12, context),
        listOf(R.drawable.crow_attack_0, R.drawable.crow_attack_1, R.drawable.crow_attack_2, R.drawable.crow_attack_3),
        dp(50, context).toFloat(),
        dp(35, context).toFloat(),
        90f
    )
)
