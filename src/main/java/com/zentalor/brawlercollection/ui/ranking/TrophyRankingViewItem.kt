/*
 * Pairs a trophy ranking entry with its zero-based rank.
 */
package com.zentalor.brawlercollection.ui.ranking

import com.zentalor.brawlercollection.data.Ranking

data class TrophyRankingViewItem(
        val user: Ranking.Trophy,
        val rank: Int
)
