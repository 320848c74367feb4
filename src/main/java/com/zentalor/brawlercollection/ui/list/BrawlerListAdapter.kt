/*
 * Binds brawler grid cells and handles taps on them. getView shows an opened item's face and name,
 * or a closed item's box. A tap on an opened item passes its position to listener, and a tap on a
 * closed one opens a quiz dialog picked by the PROBLEM preference. A correct answer marks the item
 * opened, records it on the current user and refreshes the tapped cell in place. workingList holds
 * the cells whose dialog is on screen, so repeated taps open only one dialog.
 */
package com.zentalor.brawlercollection.ui.list

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.kotlin.showAsFull
import com.zentalor.brawlercollection.ui.BaseActivity
import com.zentalor.brawlercollection.util.AppPreferences
import com.zentalor.brawlercollection.widget.QuizDialog
import com.zentalor.brawlercollection.widget.QuizEnglishDialog
import com.zentalor.brawlercollection.widget.QuizHanjaDialog

class BrawlerListAdapter(
    context: Context,
    items: List<GridViewItem>,
    val listener: (Int) -> Unit
) : ArrayAdapter<GridViewItem>(context, R.layout.item_brawler_grid_view, items), AdapterView.OnItemClickListener {
    companion object {
        private val TAG: String = BrawlerListAdapter::class.java.simpleName
    }

    /**
     * Cell views whose quiz dialog is showing; an entry is removed when that dialog is dismissed.
     */
    private val workingList: MutableList<View> = arrayListOf()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        Log.i(TAG, "convertView = $convertView")
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_brawler_grid_view, parent, false)
        val item = getItem(position)!!
        // Recycled views already carry their holder in the tag, and only fresh inflations build
        // one.
        val holder = view.tag as? BrawlerListViewHolder ?: BrawlerListViewHolder(view)
        view.tag = holder

        holder.bgView.setCardBackgroundColor(view.context.getColorStateList(item.brawler.grade.color))
        if (item.brawler.grade.color == R.color.grade_chromatic) {
            holder.cardBodyLinearLayout.setBackgroundResource(R.drawable.bg_round_gradient_rectangle)
        } else {
            // Cleared explicitly because a recycled view may still hold the gradient from a
            // chromatic item.
            holder.cardBodyLinearLayout.background = null
        }
        // Both branches set the image, scale type and name visibility, so no recycled cell keeps
        // another item's state.
        if (item.opened) {
            holder.imageView.setImageResource(item.brawler.getFaceResId(view.context))
            holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            holder.nameTextView.text = view.context.getString(item.brawler.nickname)
            holder.nameTextView.visibility = View.VISIBLE
        } else {
            holder.imageView.setImageResource(R.drawable.box_small_full_closed)
            holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.nameTextView.visibility = View.GONE
        }
        return view
    }

    override fun onItemClick(adapter: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = getItem(position)!!
        if (item.opened) {
            listener(position)
        } else {
            quiz(view as ViewGroup, position)
        }
    }

    private fun quiz(view: ViewGroup, position: Int) {
        // A second tap on the same cell while its dialog is open does nothing.
        if (workingList.contains(view)) return
        workingList.add(view)
        val listener: (Boolean) -> Unit = f@{
            // A false result leaves the item closed and the user untouched.
            if (!it) return@f
            val item = getItem(position)!!
            item.opened = true
            val user = User.currentUser
            user?.let {
                // Sets the character at the brawler's ordinal to 1, so ordinal 2 turns 0000 into
                // 0010; status must hold at least ordinal + 1 characters.
                user.status = user.status.replaceRange(item.brawler.ordinal, item.brawler.ordinal + 1, "1")
                user.lastUpdate = System.currentTimeMillis()
                user.trophy++
                user.commit()
                // Mirrors the new trophy count into preferences after the commit.
                AppPreferences.TROPHY.value = user.trophy
            }

            (view.tag as? BrawlerListViewHolder)?.let { holder ->
                holder.nameTextView.text = context.getString(item.brawler.nickname)
                holder.nameTextView.visibility = View.VISIBLE
                holder.imageView.setImageResource(item.brawler.getFaceResId(context))
                holder.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            }
        }
        var isBgmPause = false
        // Only the english quiz pauses the background music, and any other preference value
        // produces no dialog.
        when (AppPreferences.PROBLEM.value as String) {
            "english" -> {
                isBgmPause = true
                QuizEnglishDialog(view, listener)
            }

            "hanja" -> {
                QuizHanjaDialog(view, listener)
            }

            "arithmetic" -> {
                QuizDialog(view, listener)
            }

            else -> null
        }?.apply {
            if (isBgmPause) {
                (view.context as? BaseActivity)?.pauseBGM()
            }
            setOnDismissListener {
                // Frees the cell for another quiz, calls showAsFull on the activity, and resumes
                // music only if it was paused.
                workingList.remove(view)
                (view.context as AppCompatActivity).showAsFull()
                if (isBgmPause) {
                    (view.context as? BaseActivity)?.playBGM()
                }
            }
        }?.show()
    }
}
