/*
 * Wraps an inflated item view and looks up its ImageView once, so binding only sets the image and
 * click listener.
 */
package com.zentalor.brawlercollection.ui.camera

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zentalor.brawlercollection.R

class BrawlerStickerViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val imageView: ImageView = view.findViewById(R.id.imageView)
}
