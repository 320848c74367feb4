/*
 * Looks up the child views of one ranking row once, when it is built; the adapter keeps the holder
 * in the row's tag and reuses it each time that row is bound again.
 */
package com.zentalor.brawlercollection.ui.ranking

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zentalor.brawlercollection.R

class TrophyRankingViewHolder(
        val view: View
) {
    val rankingTextView: TextView = view.findViewById(R.id.rankingTextView)
    val photoImageView: ImageView = view.findViewById(R.id.photoImageView)
    val nameTextView: TextView = view.findViewById(R.id.nameTextView)
    val leagueImageView: ImageView = view.findViewById(R.id.leagueImageView)
    val trophyTextView: TextView = view.findViewById(R.id.trophyTextView)
}
