/*
 * Runs one puzzle screen: it loads the picture for the index passed in the intent from a cached
 * file, Firebase Storage or a bundled drawable, rotates it 90 degrees and shows it as a hint
 * image. An uncleared puzzle starts after a one-second pause and a 3-2-1 countdown, while a
 * cleared one waits for a tap on the reload view. Both paths end in setupPuzzle, which puts a
 * JigsawPuzzleAdapter on the grid and records the index in PuzzleClearList when the puzzle is
 * completed. The job, rotatedBitmap and puzzleAdapter are shared state, which onBackPressed
 * releases.
 */
package com.zentalor.brawlercollection.ui.puzzle

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import com.google.firebase.storage.FirebaseStorage
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.getResourceId
import com.zentalor.brawlercollection.kotlin.hideSpinner
import com.zentalor.brawlercollection.kotlin.isNetworkConnected
import com.zentalor.brawlercollection.kotlin.postDelayed
import com.zentalor.brawlercollection.kotlin.second
import com.zentalor.brawlercollection.kotlin.showSpinner
import com.zentalor.brawlercollection.manager.SoundManager
import com.zentalor.brawlercollection.ui.BaseActivity
import com.zentalor.brawlercollection.util.AppPreferences
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.android.synthetic.main.activity_puzzle.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PuzzleActivity : BaseActivity(), CoroutineScope {

    companion object {
        private val TAG = PuzzleActivity::class.java.simpleName
    }

    private lateinit var job: Job
    /**
     * Every launch runs on the main thread under job, so cancelling job stops pending countdowns;
     * job must be created in onCreate before anything launches.
     */
    override val coroutineContext: CoroutineContext
        get() = (Dispatchers.Main + job)

    /**
     * Set by initPuzzle; onBackPressed recycles it and sets it to null.
     */
    private var rotatedBitmap: Bitmap? = null

    // BGM
    override val bgmId: Int? = 0

    /**
     * The puzzle index from the intent extra, 0 if missing; it picks the file names and the
     * clear-list entry.
     */
    private var position = 0

    // Adapter
    private var puzzleAdapter: PuzzleAdapter? = null

    // Animation
    private val fadeIn by lazy { AnimationUtils.loadAnimation(this, R.anim.fade_in) }
    private val fadeOut by lazy { AnimationUtils.loadAnimation(this, R.anim.fade_out) }
    private val zoomInOut by lazy { AnimationUtils.loadAnimation(this, R.anim.zoom_in_out) }
    private val blink by lazy { AnimationUtils.loadAnimation(this, R.anim.blink) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
        setContentView(R.layout.activity_puzzle)
        supportActionBar?.hide()
        intent?.let {
            position = it.getIntExtra("position", 0)
            Log.i(TAG, "position = $position")
            prepareImageFile()
        }
    }

    private fun prepareImageFile() {
        // For example, position 7 gives "puzzle_07.jpg", used both as the cache name in filesDir
        // and as the remote path under puzzle/.
        val remoteName = "puzzle_%02d.jpg".format(position)
        val localFile = File(filesDir, remoteName)
        // A cached file always wins, and a download happens only when there is none and the
        // network is up.
        if (localFile.exists()) {
            initPuzzle(localFile)
        } else if (isNetworkConnected()) {
            showSpinner()

            with(FirebaseStorage.getInstance().reference) {
                // The listener runs on success and on failure, so the spinner is hidden in both
                // cases.
                child("puzzle/${remoteName}").getFile(localFile).addOnCompleteListener { task ->
                    hideSpinner()
                    if (task.isSuccessful) {
                        initPuzzle(localFile)
                    } else {
                        // A failed task may leave a partial local file, which is deleted so that
                        // exists() does not pick it up next time.
                        localFile.delete()
                        initPuzzle()
                    }
                }
            }

        } else {
            // 通信環境が無ければリソースから読み込む
            initPuzzle()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    /** ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ **/
    // ゲーム開始
    /** ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ **/
    private fun initPuzzle(localFile: File? = null) {
        // Read before decoding; it decides between the reload button and the countdown.
        val isClear = PuzzleClearList.contains(position)

        var bitmap: Bitmap? = null
        val m = Matrix().apply { postRotate(90f) }
        BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.RGB_565    // 1ピクセルのサイズを半分にしてメモリ削減
        }.let {
            if (localFile == null) {
                // args:position から画像をリソースに取りに行く
                val fileName = "thumbnail_puzzle_%02d".format(position)
                // Position 7 looks up the drawable "thumbnail_puzzle_07".
                val resId: Int = getResourceId("drawable", fileName)
                bitmap = BitmapFactory.decodeResource(resources, resId, it)
            } else {
                bitmap = BitmapFactory.decodeFile(localFile.path, it)
            }
        }
        // 縦横を直す
        bitmap?.let {
            // Rotating by 90 degrees yields a new bitmap with width and height swapped, so the
            // decoded source is recycled right away to free its memory.
            rotatedBitmap = Bitmap.createBitmap(it, 0, 0, it.width, it.height, m, true)
            it.recycle()

            hintImageView.setImageBitmap(rotatedBitmap)
            // クリア判定
            if (isClear) {
                reloadImageView.visibility = View.VISIBLE
                reloadImageView.startAnimation(blink)
                reloadImageView.setOnClickListener {
                    SoundManager.playSound(R.raw.menu_click_05)
                    reloadImageView.clearAnimation()
                    reloadImageView.visibility = View.GONE
                    // A tap builds the board from the rotated image, then fades the hint out one
                    // second later.
                    setupPuzzle(rotatedBitmap!!, position)
                    postDelayed(duration = second(1)) {
                        hintImageView.startAnimation(fadeOut)
                    }
                }
            } else {
                readyGo(rotatedBitmap!!, position)
            }
        } ?: run {
            // If decoding returned null, the screen closes through the same cleanup as the back
            // button.
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // The job is cancelled before the bitmap is recycled, so a pending countdown cannot reach
        // setupPuzzle afterwards.
        job.cancel()
        rotatedBitmap?.recycle()
        rotatedBitmap = null
        puzzleAdapter?.release()
        puzzleAdapter = null

        super.onBackPressed()
    }

    /** ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ **/
    // カウントダウン
    /** ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ **/
    private fun readyGo(bitmap: Bitmap, position: Int) {

        // The timeline is a one-second pause, then 3, 2 and 1 one second apart, then the callback,
        // about four seconds before the board appears.
        launch {
            delay(second(1))
            countDown(3) {
                // コールバック
                setupPuzzle(bitmap, position)
                countTextView.visibility = View.GONE
                hintImageView.startAnimation(fadeOut)
            }
        }

    }

    /**
     * Recursive: each step shows the count, animates it, plays a sound and launches a coroutine
     * that calls itself with count - 1 after one second; at 0 it runs the callback instead, so
     * countDown(3) shows 3, 2, 1.
     */
    private fun countDown(count: Int, zeroCallback: (() -> Unit)) {
        if (count > 0) {
            countTextView.text = "$count"
            countTextView.startAnimation(zoomInOut)
            SoundManager.playSound(R.raw.count_down)

            launch {
                delay(second(1))
                countDown(count - 1, zeroCallback)
            }
        } else {
            // コールバック
            zeroCallback()
        }
    }

    /** ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ **/
    // ピースリセット
    /** ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ **/
    private fun setupPuzzle(bitmap: Bitmap, position: Int) {
        // ヒント画像の高さをピースサイズの基準にする
        val pieceSize = hintImageView.measuredHeight

        // Easy mode gives 5 x 3 = 15 pieces; otherwise the same board height is split into 7 x 4 =
        // 28 pieces.
        var row = 5
        var column = 3
        if (!(AppPreferences.PUZZLE_EASY.value as Boolean)) {
            // サイズはそのままなのでタイル枚数を増やす
            row = 7
            column = 4
        }

        gridView.numColumns = column
        // Completion adds this index to PuzzleClearList, so the next visit to this puzzle takes
        // the reload-button path.
        puzzleAdapter = JigsawPuzzleAdapter(
                this,
                parentHeight = pieceSize,
                rows = row,
                columns = column,
                onComplete = { PuzzleClearList.add(position) }
        )
        gridView.adapter = puzzleAdapter
        puzzleAdapter?.setBitmap(bitmap)
    }

    /** ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ **/
    // ヒント
    /** ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ **/
    fun onClick(view: View) {
        // Each of the three hint buttons hides itself when tapped, so there are at most three
        // hints; each fades the hint image in for five seconds.
        when (view.id) {
            R.id.backImageVew -> onBackPressed()

            R.id.hint1ImageVew, R.id.hint2ImageVew, R.id.hint3ImageVew -> {
                view.visibility = View.GONE
                hintImageView.startAnimation(fadeIn)
                postDelayed(duration = second(5)) {
                    hintImageView.startAnimation(fadeOut)
                }
            }
        }
    }

    /** ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ **/
    // PuzzleAdapterを遮断（コード）
    /** ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ **/
    override fun onResume() {
        super.onResume()
        // The adapter is enabled only between onResume and onPause.
        puzzleAdapter?.isEnable = true
    }

    override fun onPause() {
        // Disabled before super.onPause, while the adapter is still set.
        puzzleAdapter?.isEnable = false
        super.onPause()
    }
}
