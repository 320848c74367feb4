/*
 * Holds one player's sprites, sound asset paths and fixed stats as an immutable value handed to
 * Player.
 */
package com.zentalor.brawlercollection.ui.game2

/**
 * Every shown player passes four entries each in powers, reloads, hitCounter and attackResources.
 */
data class PlayerInfo(
    val resourceId: Int,
    val damagedResourceId: Int,
    val diedSound: String,
    val attackSound: String,
    val maxLife: Int,
    val size: Int,
    val hitPadding: Int,
    val speed: Int,
    val rotation: Float,
    val powers: List<Int>,
    val reloads: List<Int>,
    val hitCounter: List<Int>,
    val attackSpeed: Int,
    val attackResources: List<Int>,
    val attackWidth: Float,
    val attackHeight: Float,
    val attackRotation: Float,
)
