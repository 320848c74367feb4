/*
 * Decodes drawable resources into RGB_565 bitmaps, rotated and scaled to a requested size, and
 * caches them by resource id until release recycles them all. getBitmap returns the cached bitmap
 * while it is still usable and otherwise decodes it again. getResizedBitmap scales an existing
 * bitmap without caching it.
 */
package com.zentalor.brawlercollection.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Log

object BitmapHelper {
    private val TAG = BitmapHelper::class.java.simpleName

    /**
     * Keyed only by resource id, so the size and rotation of the first call stick: a later call
     * with other dimensions gets the cached bitmap unchanged.
     */
    private val bitmaps = HashMap<Int, Bitmap>()

    private val option = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.RGB_565 }
    fun getBitmap(context: Context, image: Int, width: Float, height: Float, degrees: Float? = null): Bitmap {
        Log.d(TAG, "getBitmap($image)")
        var bitmap = bitmaps[image]
        if (bitmap != null && !bitmap.isRecycled) {
            Log.i(TAG, "bitmap exist : $bitmap")
        } else {
            if (bitmap != null && bitmap.isRecycled) Log.e(TAG, "bitmap.isRecycled")
            val bitmapTemp = BitmapFactory.decodeResource(context.resources, image, option)
            val matrix = Matrix().apply {
                if (degrees != null && degrees != 0f) postRotate(degrees, bitmapTemp.width * 0.5f, bitmapTemp.height * 0.5f)
                // The scale factors map the source size onto the target: a 200x100 source with
                // width 100 and height 100 is scaled by 0.5 and 1.0.
                postScale(width / bitmapTemp.width, height / bitmapTemp.height)
            }
            bitmap = Bitmap.createBitmap(bitmapTemp, 0, 0, bitmapTemp.width, bitmapTemp.height, matrix, true)
            // The decoded source is freed at once; only the transformed copy is kept. An identity
            // transform gives the source itself back, which is kept.
            if (bitmap !== bitmapTemp) bitmapTemp.recycle()
            bitmaps[image] = bitmap
            Log.e(TAG, "create bitmap : $bitmap, ${bitmap.byteCount}")
        }
        return bitmap!!
    }

    fun getResizedBitmap(bitmap: Bitmap, width: Number, height: Number): Bitmap {
        Log.d(TAG, "getResizedBitmap")
        // The result is not cached and the source is not recycled; the caller owns both.
        val matrix = Matrix().apply { postScale(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun release() {
        Log.e(TAG, "release : bitmaps(${bitmaps.size})")
        // Bitmaps handed out earlier can no longer be used, and the next getBitmap call for any id
        // decodes again.
        bitmaps.values.forEach { bitmap -> if (!bitmap.isRecycled) bitmap.recycle() }
        bitmaps.clear()
    }
}
