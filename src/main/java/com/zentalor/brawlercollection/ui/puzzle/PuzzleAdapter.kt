/*
 * Base class for grid adapters that show a picture split into tiles. Subclasses fill the shared
 * images list through setBitmap. Each tile is itself the view shown at its position. checkComplete
 * tests every tile against its row and column, and release empties the grid.
 */
package com.zentalor.brawlercollection.ui.puzzle

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.toast
import com.zentalor.brawlercollection.manager.SoundManager

abstract class PuzzleAdapter(context: Context, protected val rows: Int, protected val columns: Int) : ArrayAdapter<ImagePart>(context, 0) {

    protected val images = mutableListOf<ImagePart>()

    protected val handler = Handler(Looper.getMainLooper())

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Returns the stored tile and ignores convertView, so each position always shows its own
        // tile object.
        return images[position]
    }

    override fun getCount(): Int {
        Log.i(TAG, "getCount = ${images.size}")
        return images.size
    }

    protected fun checkComplete(): Boolean {
        var ret = true

        images.forEachIndexed { index, imagePart ->
            val isCorrect = imagePart.isCorrect(index / columns, index % columns)
            // The non-short-circuit and keeps the loop going after a wrong tile, so every tile is
            // still checked and logged.
            ret = ret and isCorrect
            Log.i(TAG, "[$index] : $isCorrect")
        }

        if (ret) {
            toast(context, R.string.completed)
            SoundManager.playSound(R.raw.level_up_01)
        }

        return ret
    }


    /**
     * Each tile is released before the list is cleared, which leaves getCount returning 0
     * afterwards.
     */
    fun release() {
        images.forEach {
            it.release()
        }
        images.clear()
    }


    abstract fun setBitmap(bitmap: Bitmap)

    var isEnable = true

    companion object {
        private val TAG = PuzzleAdapter::class.java.simpleName
    }

}
