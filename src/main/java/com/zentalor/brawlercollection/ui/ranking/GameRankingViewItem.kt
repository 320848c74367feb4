/*
 * Pairs one Score ranking entry with its zero-based list position.
 */
package com.zentalor.brawlercollection.ui.ranking

import com.zentalor.brawlercollection.data.Ranking

data class GameRankingViewItem(
    val user: Ranking.Score,
    val rank: Int
)
