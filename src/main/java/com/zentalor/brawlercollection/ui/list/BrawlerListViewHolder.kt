/*
 * Looks up the card, body layout, face image and name text of one grid cell once, so the adapter
 * can keep it in the view's tag and rebind without searching again.
 */
package com.zentalor.brawlercollection.ui.list

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.zentalor.brawlercollection.R

class BrawlerListViewHolder constructor(view: View) {
    val bgView: CardView = view.findViewById(R.id.gridBgCardView)
    val cardBodyLinearLayout: LinearLayout = view.findViewById(R.id.cardBodyLinearLayout)
    val imageView: ImageView = view.findViewById(R.id.faceImageView)
    val nameTextView: TextView = view.findViewById(R.id.nameTextView)
}
