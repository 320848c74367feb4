/*
 * Shows a scrolling list of 100 puzzle thumbnails, drawn in color once cleared and in gray
 * otherwise. Tapping a thumbnail starts PuzzleActivity with its position. When that activity
 * returns, the whole list is redrawn. A switch saves the easy-mode preference. Shortly after
 * launch, the list scrolls to the first puzzle not yet cleared.
 */
package com.zentalor.brawlercollection.ui.puzzle

import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.ColorFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.getResourceId
import com.zentalor.brawlercollection.kotlin.second
import com.zentalor.brawlercollection.ui.BaseActivity
import com.zentalor.brawlercollection.util.AppPreferences

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PuzzleListActivity : BaseActivity() {
    override val bgmId: Int? = R.raw.brawl_stars_menu_01

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_puzzle_list)

        // The checked state is set before the listener is attached, so loading the saved value
        // does not write it back.
        findViewById<SwitchCompat>(R.id.easySwitch).isChecked = AppPreferences.PUZZLE_EASY.value as Boolean
        findViewById<SwitchCompat>(R.id.easySwitch).setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.PUZZLE_EASY.value = isChecked
        }

        findViewById<ImageView>(R.id.backImageView).setOnClickListener {
            finish()
        }

        // The clear list is loaded before the adapter is attached, so the first bind sees the
        // stored progress.
        PuzzleClearList.init()

        findViewById<RecyclerView>(R.id.recyclerView).adapter = PuzzleImageListAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)

        // Scroll to the first puzzle that is not cleared yet
        GlobalScope.launch {
            // The wait runs off the main thread. Only the scroll itself is posted back with
            // runOnUiThread.
            delay(second(0.7))

            (0 until SIZE).forEach {
                if (!PuzzleClearList.contains(it)) {
                    runOnUiThread {
                        findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(it)
                    }
                    return@launch
                }
            }
        }

    }

    /**
     * Any returning result redraws every item, so a newly cleared puzzle loses its gray filter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (findViewById<RecyclerView>(R.id.recyclerView).adapter as PuzzleImageListAdapter).notifyDataSetChanged()
    }


    private class PuzzleImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById(R.id.imageView)
    }

    private inner class PuzzleImageListAdapter : RecyclerView.Adapter<PuzzleImageViewHolder>() {

        /**
         * Built once per adapter on first use. Saturation 0 turns the thumbnail grayscale.
         */
        private val grayColorFilter: ColorFilter by lazy {
            ColorMatrix().apply {
                setSaturation(0f)
            }.run {
                ColorMatrixColorFilter(this)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PuzzleImageViewHolder {
            val view = LayoutInflater.from(this@PuzzleListActivity)
                    .inflate(R.layout.item_puzzle_image, parent, false)

            return PuzzleImageViewHolder(view)
        }

        override fun onBindViewHolder(holder: PuzzleImageViewHolder, position: Int) {
            // Position 5 gives "thumbnail_puzzle_05". The count is fixed at 100, so the largest
            // name ends in 99.
            var name = "thumbnail_puzzle_%02d".format(position)

            Log.i(TAG, "onBindViewHolder : $name")

            holder.imageView.apply {
                setImageResource(getResourceId(this@PuzzleListActivity, "drawable", name))
                // Null is assigned explicitly because holders are recycled, and a reused view
                // might otherwise keep the gray filter.
                colorFilter = if (PuzzleClearList.contains(position))
                    null
                else {
                    grayColorFilter
                }

                setOnClickListener {
                    // Removing the listener stops a second tap from launching another puzzle. The
                    // next bind, for example after notifyDataSetChanged in onActivityResult,
                    // installs a fresh listener.
                    setOnClickListener(null)
                    Intent(this@PuzzleListActivity, PuzzleActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        putExtra("position", position)
                    }.also {
                        // Request code 1000 routes the return through onActivityResult to refresh
                        // the list; the activity's own call, not the image view's.
                        this@PuzzleListActivity.startActivityForResult(it, 1000)
                    }
                }
            }

        }

        /**
         * The count is the fixed SIZE and does not depend on which thumbnail drawables exist.
         */
        override fun getItemCount() = SIZE

    }

    companion object {
        private const val SIZE = 100
        private val TAG = PuzzleListActivity::class.java.simpleName
    }
}
