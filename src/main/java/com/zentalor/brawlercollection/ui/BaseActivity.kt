/*
 * Base class for the app's screens. It runs looping background music, keeps the usage timer
 * informed of visibility and manages the ad banner. The MediaPlayer is prepared asynchronously in
 * onCreate, started in onResume and paused in onPause. It is released in onPause when finishing,
 * and otherwise in onDestroy. onStart and onStop call activate and deactivate in pairs, so
 * LimitManager counts minutes only while a screen is visible.
 */
package com.zentalor.brawlercollection.ui

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.ads.AdLayout
import com.zentalor.brawlercollection.kotlin.getResourceId
import com.zentalor.brawlercollection.kotlin.random
import com.zentalor.brawlercollection.kotlin.showAsFull
import com.zentalor.brawlercollection.manager.LimitManager
import com.zentalor.brawlercollection.util.AppPreferences

abstract class BaseActivity : CoroutineActivity() {
    companion object {
        private val TAG = BaseActivity::class.java.simpleName
    }

    private var mediaPlayer: MediaPlayer? = null
    private var uri: Uri? = null
    private var isPrepared = false
    /**
     * null when the layout has no adLayout view.
     */
    private val adLayout: AdLayout? by lazy { findViewById<AdLayout?>(R.id.adLayout) }

    /**
     * null means no music, 0 picks a random track, and any other value is used as a raw resource
     * id.
     */
    protected abstract val bgmId: Int?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        var bgmId = this.bgmId
        if (bgmId != null) {
            // use random bgm
            if (bgmId == 0) {
                val index = random(14) + 1
                // An index of 3 becomes "brawl_stars_ingame_03".
                val bgmName = String.format("brawl_stars_ingame_%02d", index)
                bgmId = getResourceId(this, "raw", bgmName)
            }
            // uri stays null when BGM is off, which leaves the player idle and turns playBGM and
            // pauseBGM into no-ops.
            if (AppPreferences.USE_BGM.value as Boolean) {
                uri = Uri.parse("android.resource://com.zentalor.brawlercollection/$bgmId")
            }
        }

        mediaPlayer = MediaPlayer().apply {
            isLooping = true

            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            setAudioAttributes(audioAttributes)

            // 再生準備完了時のリスナー
            setOnPreparedListener { mp -> isPrepared = true; mp.start() }

            uri?.let { uri ->
                setDataSource(this@BaseActivity, uri)
                try {
                    // Completion arrives in the prepared listener, which sets isPrepared so later
                    // resumes can restart playback.
                    prepareAsync()
                } catch (e: Exception) {
                    Log.e(TAG, e.toString())
                }
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        // The ad starts before super.onPostCreate runs.
        adLayout?.start()
        super.onPostCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        LimitManager.activate()
    }

    override fun onResume() {
        showAsFull()
        super.onResume()
        playBGM()
    }

    override fun onPause() {
        pauseBGM()
        super.onPause()
        // A finishing screen releases its player and ad here, so onDestroy skips them.
        if (isFinishing) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
            adLayout?.destroy()
        }
    }

    override fun onDestroy() {
        // A destroy without finishing (a configuration change) releases what onPause kept.
        if (!isFinishing) {
            mediaPlayer?.release()
            mediaPlayer = null
            adLayout?.destroy()
        }
        super.onDestroy()
    }

    override fun onStop() {
        LimitManager.deactivate()

        super.onStop()
    }

    fun playBGM() {
        // While the player is still preparing, the prepared listener starts it instead.
        if (uri != null && isPrepared && mediaPlayer?.isPlaying == false) {
            mediaPlayer?.start()
        }
    }

    fun pauseBGM() {
        if (uri != null && mediaPlayer?.isPlaying == true) {
            mediaPlayer?.pause()
        }
    }
}
