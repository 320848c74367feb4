/*
 * Image view for one puzzle tile that remembers which grid cell its picture slice came from. swap
 * exchanges both that cell and the bitmap between two views. As a result, each view's row and
 * column always describe the picture it currently shows, while the views themselves stay where
 * they are.
 */
package com.zentalor.brawlercollection.ui.puzzle

import android.content.Context
import android.graphics.Bitmap
import androidx.appcompat.widget.AppCompatImageView
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.manager.SoundManager

class ImagePart(context: Context,
                var row: Int,
                var column: Int,
                val isEmpty: Boolean) : AppCompatImageView(context) {

    var bitmap: Bitmap? = null

    fun isCorrect(row: Int, column: Int) = this.row == row && this.column == column

    override fun setImageBitmap(bm: Bitmap?) {
        // The bitmap is kept here so that swap can read back the current picture, because swap
        // reads this field rather than the view's drawable.
        bitmap = bm
        super.setImageBitmap(bm)
    }

    fun release() {
        bitmap = null
    }

    companion object {
        fun swap(imagePart1: ImagePart, imagePart2: ImagePart) {
            val tempRow = imagePart1.row
            val tempColumn = imagePart1.column
            imagePart1.row = imagePart2.row
            imagePart1.column = imagePart2.column
            imagePart2.row = tempRow
            imagePart2.column = tempColumn
            val tempBm = imagePart1.bitmap
            imagePart1.setImageBitmap(imagePart2.bitmap)
            imagePart2.setImageBitmap(tempBm)
            SoundManager.playSound(R.raw.menu_click_05)
        }
    }
}
