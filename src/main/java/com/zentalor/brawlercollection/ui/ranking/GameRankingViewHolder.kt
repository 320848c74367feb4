/*
 * Caches the five child views of one ranking row, found once and kept in the row's tag so getView
 * skips repeated lookups; each id must exist in the layout.
 */
package com.zentalor.brawlercollection.ui.ranking

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zentalor.brawlercollection.R

class GameRankingViewHolder(val view: View) {
    val rankingTextView: TextView = view.findViewById(R.id.rankingTextView)
    val photoImageView: ImageView = view.findViewById(R.id.photoImageView)
    val nameTextView: TextView = view.findViewById(R.id.nameTextView)
    val difficultyImageView: ImageView = view.findViewById(R.id.difficultyImageView)
    val skullTextView: TextView = view.findViewById(R.id.skullTextView)
}
