/*
 * Plays one entry at a time from a list of raw resource ids through a single MediaPlayer reused
 * for every track. play resets the player, points it at the chosen resource and prepares it, the
 * prepared listener starts playback, and the completion listener stops and resets it. release must
 * come last, since the player cannot be used after it.
 */
package com.zentalor.brawlercollection.util

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log

class MusicController(
    private val context: Context,
    private val musicList: List<Int>
) {

    private val mediaPlayer: MediaPlayer = MediaPlayer().also { mediaPlayer ->
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        )
        mediaPlayer.setOnPreparedListener {
            it.start()
        }
        mediaPlayer.setOnCompletionListener {
            stop()
        }
    }

    fun play(index: Int, loop: Boolean = true) {
        try {
            // A playing player is stopped, and every player is reset, so setDataSource starts
            // from the idle state whatever the earlier play left.
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
            mediaPlayer.reset()
            mediaPlayer.isLooping = loop
            // The URI joins the app package with the resource id; an index outside musicList
            // throws, and that error, like any player error here, is only logged.
            mediaPlayer.setDataSource(
                context,
                Uri.parse("android.resource://com.zentalor.brawlercollection/${musicList[index]}")
            )
            // prepare runs synchronously; start is called only from the prepared listener.
            mediaPlayer.prepare()
        } catch (e: Exception) {
            Log.e(TAG, e.message.toString())
        }
    }

    fun stop() {
        mediaPlayer.stop()
        mediaPlayer.reset()
    }

    fun release() {
        mediaPlayer.stop()
        mediaPlayer.reset()
        mediaPlayer.release()
    }

    companion object {
        private val TAG = MusicController::class.java.simpleName
    }
}
