/*
 * Pairs one Score2 ranking entry with its zero-based list position.
 */
package com.zentalor.brawlercollection.ui.ranking

import com.zentalor.brawlercollection.data.Ranking

data class Game2RankingViewItem(
    val user: Ranking.Score2,
    val rank: Int
)
