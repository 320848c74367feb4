/*
 * An immutable enemy that ties a Brawler to its image and hurt sound; speed defaults to six
 * second() units and health to 3000.
 */
package com.zentalor.brawlercollection.ui.game

import com.zentalor.brawlercollection.data.Brawler
import com.zentalor.brawlercollection.kotlin.second

data class Enemy(
    val brawler: Brawler,
    val image: Int,
    val hurtSoundPath: String,
    val speed: Long = 6.second(),
    val healthPoint: Int = 3000,
)
