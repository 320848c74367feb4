/*
 * Builds a rows-by-columns grid of tile views from one bitmap, shuffles them, and lets the player
 * drag one tile onto another to exchange their contents. Touching a tile starts a drag whose clip
 * text is that view's index in images. The target's drop handler parses the index back, swaps the
 * two tiles, then calls onComplete when checkComplete passes. setBitmap must run before any drag,
 * since it fills images and attaches both listeners.
 */
package com.zentalor.brawlercollection.ui.puzzle

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.zentalor.brawlercollection.kotlin.dp

class JigsawPuzzleAdapter(context: Context,
                          private val parentHeight: Int,
                          rows: Int,
                          columns: Int,
                          private val onComplete: () -> Unit)
    : PuzzleAdapter(context, rows, columns), View.OnTouchListener, View.OnDragListener {

    override fun setBitmap(bitmap: Bitmap) {
        if (bitmap.isRecycled) return
        isEnable = false
        release()

        // Integer division drops any remainder: a 1000-pixel-wide bitmap with 3 columns gives
        // 333-pixel slices, and the last pixel column is never shown.
        val partWidth = bitmap.width / columns
        val partHeight = bitmap.height / rows
        // The parent height, minus a dp margin that grows by 0.5 per extra row, is split evenly
        // among the rows; for 4 rows the margin is dp(3.5).
        val desiredPartHeight = (parentHeight - dp(2.0 + (rows - 1) * 0.5, context)) / rows
        for (row in 0 until rows) {
            for (column in 0 until columns) {
                val imagePart = ImagePart(context, row, column, false)
                imagePart.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, desiredPartHeight)
                imagePart.scaleType = ImageView.ScaleType.FIT_XY
                imagePart.row = row
                imagePart.column = column

                val bm = Bitmap.createBitmap(bitmap, column * partWidth, row * partHeight,
                        partWidth, partHeight)

                imagePart.setImageBitmap(bm)
                imagePart.setOnTouchListener(this)
                imagePart.setOnDragListener(this)
                images.add(imagePart)
            }
        }
        // Shuffling reorders the views in images, but each view keeps the row and column of its
        // slice, so the grid starts scrambled.
        images.shuffle()
        isEnable = true
        notifyDataSetChanged()
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (view != null && event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    (view as? ImagePart)?.run {
                        // The clip carries the view's index rather than the view itself. The index
                        // stays valid because swap exchanges contents without moving views within
                        // images.
                        val clipText = images.indexOf(this).toString()
                        val item = ClipData.Item(clipText)
                        val dragData = ClipData(clipText, arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN), item)
                        val myShadow = ImagePartDragShadowBuilder(this)
                        val result = startDrag(dragData, myShadow, null, 0)
                        Log.i(TAG, "startDrag result = $result")
                        performClick()
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun onDrag(target: View?, event: DragEvent?): Boolean {
        if (target != null && event != null) {
            when (event.action) {
                DragEvent.ACTION_DROP -> {
                    Log.i(TAG, "received 3")
                    val dropTarget = target as ImagePart
                    val item = event.clipData.getItemAt(0)
                    // An out-of-range index skips the swap, but the completion check below still
                    // runs.
                    val pos = Integer.parseInt(item.text.toString())
                    if (images.size > pos && pos >= 0) {
                        ImagePart.swap(dropTarget, images[pos])
                    }
                    // 完了判定
                    if (checkComplete()) {
                        onComplete()
                    }
                }
            }
            // Returning true for every drag event, not only drops, keeps this view receiving the
            // rest of the drag.
            return true
        }
        return false
    }

    companion object {
        private val TAG = JigsawPuzzleAdapter::class.java.simpleName
    }
}
