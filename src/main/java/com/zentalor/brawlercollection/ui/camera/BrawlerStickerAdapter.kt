/*
 * Shows a list of drawable resource ids as image items in a RecyclerView and reports taps through
 * an AdapterView.OnItemClickListener.
 */
package com.zentalor.brawlercollection.ui.camera

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.recyclerview.widget.RecyclerView
import com.zentalor.brawlercollection.R

class BrawlerStickerAdapter(
    private val brawlers: List<Int>,
    private val onItemClickListener: AdapterView.OnItemClickListener
): RecyclerView.Adapter<BrawlerStickerViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrawlerStickerViewHolder {
        // Inflated without attaching to the parent, because RecyclerView adds the item view
        // itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_camera_brawler_item, parent, false)
        return BrawlerStickerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return brawlers.size
    }

    override fun onBindViewHolder(holder: BrawlerStickerViewHolder, position: Int) {
        holder.apply {
            imageView.apply {
                setImageResource(brawlers[position])
                setOnClickListener {
                    // No AdapterView or View exists here, so both are null. The id argument
                    // carries the drawable resource id, so the listener gets the image directly.
                    onItemClickListener.onItemClick(null, null, position, brawlers[position].toLong())
                }
            }
        }
    }
}
