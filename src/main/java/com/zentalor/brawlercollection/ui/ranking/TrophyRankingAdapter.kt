/*
 * Binds trophy ranking entries to list rows. getView reuses or inflates a row and keeps a
 * TrophyRankingViewHolder in the row's tag, so child lookups happen once per row. It then fills
 * rank, photo, name, league icon and trophy count from the item at that position, and outlines the
 * row whose id equals the current user's name. After release drops the Glide request manager, rows
 * still bind their text but load no photos.
 */
package com.zentalor.brawlercollection.ui.ranking

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.Brawler
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.kotlin.masked

class TrophyRankingAdapter(
        context: Context,
        data: List<TrophyRankingViewItem>
) : ArrayAdapter<TrophyRankingViewItem>(context, R.layout.item_ranking_trophy, data) {
    private var requestManager: RequestManager? = Glide.with(context)
    /**
     * Index of the current user's entry in data, or -1 when no entry matches or no user is set.
     */
    val myPosition: Int = data.indexOfFirst { it.user.id == User.currentUser?.name }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_ranking_trophy, parent, false)
        val viewHolder = view.tag as? TrophyRankingViewHolder ?: TrophyRankingViewHolder(view)
        view.tag = viewHolder

        val (user, rank) = getItem(position)!!
        view.run {
            // rank is zero-based: rank 0 shows 1, rank 99 shows 100, and rank 100 or higher shows
            // --.
            viewHolder.rankingTextView.text = context.getString(R.string.ranking, if (rank + 1 > 100) "--" else (rank + 1).toString())
            requestManager?.load(user.photoUrl)?.into(viewHolder.photoImageView)
            viewHolder.nameTextView.text = user.id.masked()
            viewHolder.leagueImageView.setImageResource(Brawler.getLeagueIconRes(context, user.trophy))
            viewHolder.trophyTextView.text = user.trophy.toString()
            // Rows are recycled, so the other rows must pass 0 to clear a highlight left over from
            // an earlier binding.
            viewHolder.view.setBackgroundResource(if (user.id == User.currentUser?.name) R.drawable.bg_round_stroke_rectangle else 0)
        }
        return view
    }

    fun release() {
        requestManager = null
    }
}
