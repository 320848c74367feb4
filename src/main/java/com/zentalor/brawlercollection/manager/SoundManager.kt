/*
 * Plays short sounds through one shared SoundPool, using either raw resource ids or files under
 * the app's files directory. init must run before playSound or release, since both depend on the
 * lateinit fields. The first request for a sound loads it and caches the sample id. Because
 * loading is asynchronous, the load-complete listener plays each sample once it has finished
 * decoding. Later requests find the cached id and play it directly on a new background thread.
 */
package com.zentalor.brawlercollection.manager

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

object SoundManager {
    private val TAG = SoundManager::class.java.simpleName

    private lateinit var context: Context
    private lateinit var soundPool: SoundPool
    // Each play runs on its own thread, so the tables are concurrent maps.
    private val soundResIdTable = ConcurrentHashMap<Int, Int>()
    private val soundAssetIdTable = ConcurrentHashMap<String, Int>()

    fun init(context: Context) {
        this.context = context
        soundPool = SoundPool.Builder()
            .setAudioAttributes(AudioAttributes
                .Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            )
            .setMaxStreams(2 * 3)
            .build()
            .apply {
                setOnLoadCompleteListener { soundPool, sampleId, status ->
                    if (status == 0) soundPool.play(sampleId, .5f, .5f, 0, 0, 1.0f)
                }
            }
    }

    fun release() {
        soundPool.release()
    }

    fun playSound(resourceId: Int) {
        thread {
            // -1 marks an uncached resource. load returns a positive id on success; otherwise
            // nothing is cached, so the next call tries again.
            var soundId = soundResIdTable[resourceId] ?: -1
            if (soundId == -1) {
                soundId = soundPool.load(context, resourceId, 1)
                if (soundId > 0) soundResIdTable[resourceId] = soundId
                else return@thread
            }
            soundPool.play(soundId, .5f, .5f, 0, 0, 1.0f)
            Log.i(TAG, "resourceId = $resourceId, soundId = $soundId")
        }
    }

    fun playSound(path: String) {
        // An empty path is ignored.
        if (path.isNotEmpty()) {
            thread {
                try {
                    var soundId = soundAssetIdTable[path] ?: -1
                    if (soundId == -1) {
                        // The path is relative to internal storage, so "se/hit.ogg" resolves to
                        // filesDir/se/hit.ogg.
                        val filePath = "${context.filesDir.path}/$path"
                        soundId = soundPool.load(File(filePath).path, 1)
                        if (soundId > 0) soundAssetIdTable[path] = soundId
                        else return@thread
                    }
                    Log.i(TAG, "path = $path, soundId = $soundId")
                    soundPool.play(soundId, .5f, .5f, 0, 0, 1.0f)
                } catch (e: FileNotFoundException) {
                    Log.e(TAG, "FileNotFoundException ($path)")
                }
            }
        }
    }
}
