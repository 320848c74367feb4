/*
 * Backs a ranking list of Game2RankingViewItem rows, each showing the rank, photo, masked id and
 * score2 of one entry, with the current user's row outlined. Row views are reused through a holder
 * kept in the view's tag.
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
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.kotlin.masked

class Game2RankingAdapter(context: Context, data: List<Game2RankingViewItem>) : ArrayAdapter<Game2RankingViewItem>(context, R.layout.item_ranking_trophy, data) {
    private var requestManager: RequestManager? = Glide.with(context)

    /**
     * Index of the entry whose id equals the current user's name, or -1 when there is no such
     * entry or no current user.
     */
    val myPosition = data.indexOfFirst { it.user.id==User.currentUser?.name }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_ranking_game, parent, false)
        val holder = view.tag as? Game2RankingViewHolder ?: Game2RankingViewHolder(view)
        view.tag = holder

        val item = getItem(position)!!
        val user = item.user
        // rank is zero-based, so rank 99 shows 100 and rank 100 shows "--".
        val ranking = item.rank + 1
        holder.rankingTextView.text = view.context.getString(
            R.string.ranking,
            if(ranking>100) "--" else ranking.toString()
        )
        // After release() the manager is null and photos are simply not loaded.
        requestManager?.load(user.photoUrl)?.into(holder.photoImageView)
        holder.nameTextView.text = masked(user.id)
        holder.difficultyImageView.visibility = View.GONE
        holder.skullTextView.text = user.score2.toString()
        // Resource 0 clears an outline that a reused view may still carry from the current user's
        // row.
        view.setBackgroundResource(if(User.currentUser?.name==user.id) R.drawable.bg_round_stroke_rectangle else 0)
        return view
    }

    fun release() {
        this.requestManager = null
    }

    companion object {
        private val ICONS = arrayOf(
            R.drawable.ic_difficulty_easy, R.drawable.ic_difficulty_normal, R.drawable.ic_difficulty_hard
        )
    }
}
