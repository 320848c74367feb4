/*
 * Cuts a bitmap into a rows-by-columns grid of ImagePart views and runs a sliding-tile puzzle on
 * them, with the bottom-right cell left black as the gap. setBitmap builds the tiles on a
 * background thread, then after a delay enables input and scrambles the grid by random legal moves
 * of the gap. Touches go through onTouch to move, which swaps a tapped tile with a neighbouring
 * gap. The order of the images list and each part's row and column must stay in step, because
 * availableList finds neighbours by list index.
 */
package com.zentalor.brawlercollection.ui.puzzle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import java.util.Collections

class SlidingPuzzleAdapter(
    context: Context, private val parentHeight: Int, rows: Int, columns: Int, private val onComplete: () -> Unit
) : PuzzleAdapter(context, rows, columns), View.OnTouchListener {

    override fun setBitmap(bitmap: Bitmap) {
        // Input stays off until the tiles are built and the delayed block runs; shuffle also
        // checks this flag.
        this.isEnable = false
        this.release()
        notifyDataSetChanged()
        Thread {
            // Integer division drops leftover pixels: a 1000-pixel-wide bitmap with 3 columns
            // gives 333-pixel pieces, so the last pixel column is never shown.
            val pieceWidth = bitmap.width / columns
            val pieceHeight = bitmap.height / rows
            for (i in 0 until rows) {
                for (j in 0 until columns) {
                    // Only the bottom-right cell becomes the gap; it gets no bitmap and no touch
                    // listener, so it cannot be tapped.
                    val isLastImage = i==rows-1&&j==columns-1
                    val image = ImagePart(context, i, j, isLastImage).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            parentHeight / rows
                        )
                        scaleType = ImageView.ScaleType.FIT_XY

                        if (isLastImage) {
                            setBackgroundColor(Color.BLACK)
                        } else {
                            val croppedBitmap = Bitmap.createBitmap(bitmap, j * pieceWidth, i * pieceHeight, pieceWidth, pieceHeight)
                            setImageBitmap(croppedBitmap)
                            setOnTouchListener(this@SlidingPuzzleAdapter)
                        }

                    }
                    images.add(image)
                }
            }

            // Sets each part's coordinates from its list index, so with 4 columns index 6 becomes
            // row 1, column 2.
            images.forEachIndexed { index, imagePart ->
                imagePart.row = (index) / columns
                imagePart.column = (index) % columns
            }

            val emptyImage = images.last()
            Log.i(TAG, "image.size = ${images.size}")

            // Scrambling starts from the solved layout and uses only legal moves, so the result
            // can still be solved.
            handler.postDelayed({
                Log.i(TAG, "creation images completed")
                this.isEnable = true
                notifyDataSetChanged()
                shuffle(emptyImage, 30)
            }, 300)
        }.start()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only the press acts, and true is returned only when a tile actually moved, so a tap on a
        // tile with no neighbouring gap is not consumed.
        if(event?.action== MotionEvent.ACTION_DOWN){
            val imagePart = v as? ImagePart
            if (imagePart != null && move(imagePart)) {
                notifyDataSetChanged()
                checkComplete()
                imagePart.performClick()
                return true
            }
        }
        return false
    }

    /**
     * Collects up to four orthogonal neighbours by index row * columns + column; for row 1, column
     * 2 in a 4-column grid that is indices 2, 10, 5 and 7, with out-of-range ones skipped.
     */
    private fun availableList(imagePart: ImagePart): List<ImagePart> = mutableListOf<ImagePart>().apply {
        if ((0 until rows).contains(imagePart.row - 1)) { // 윗칸
            Log.i(TAG, "Up is available")
            add(images[(imagePart.row - 1) * columns + imagePart.column])
        }
        if ((0 until rows).contains(imagePart.row + 1)) { // 아랫칸
            Log.i(TAG, "Down is available")
            add(images[(imagePart.row + 1) * columns + imagePart.column])
        }
        if ((0 until columns).contains(imagePart.column - 1)){ // 왼쪽
            Log.i(TAG, "Left is available")
            add(images[imagePart.row * columns + imagePart.column - 1])
        }
        if ((0 until columns).contains(imagePart.column + 1)){ // 오른쪽
            Log.i(TAG, "Right is available")
            add(images[imagePart.row * columns + imagePart.column + 1])
        }
    }

    private fun move(imagePart: ImagePart): Boolean {
        Log.i(TAG, "click (${imagePart.row}, ${imagePart.column})")
        availableList(imagePart).forEach {
            if (it.isEmpty) {
                val targetIndex = images.indexOf(it)
                Log.e(TAG, "Found empty (${it.row}, ${it.column})")
                val sourceIndex = images.indexOf(imagePart)
                Collections.swap(images, sourceIndex, targetIndex)
                ImagePart.swap(it, imagePart)
                return true
            }
        }

        return false
    }

    /**
     * Each call with a positive count moves the gap to a random neighbour and redraws, then
     * schedules the next call on the gap view 80 ms later; the chain ends once isEnable is false.
     */
    private fun shuffle(emptyPart: ImagePart, count: Int) {
        if (isEnable) {
            if (count > 0) {
                val randomNeighbour = availableList(emptyPart).random()
                val targetIndex = images.indexOf(randomNeighbour)
                val sourceIndex = images.indexOf(emptyPart)
                Collections.swap(images, sourceIndex, targetIndex)
                ImagePart.swap(randomNeighbour, emptyPart)
                notifyDataSetChanged()
            }
            emptyPart.postDelayed({ shuffle(emptyPart, count - 1) }, 80)
        }

    }

    companion object {
        private val TAG = SlidingPuzzleAdapter::class.java.simpleName
    }
}
