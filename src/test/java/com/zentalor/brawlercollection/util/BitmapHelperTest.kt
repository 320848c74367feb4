/*
 * Checks under Robolectric that a bitmap from BitmapHelper is not recycled when it is requested at
 * the resource's own decoded size, right after the helper's release.
 */
package com.zentalor.brawlercollection.util

import android.graphics.BitmapFactory
import com.zentalor.brawlercollection.R
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BitmapHelperTest {
    @Test
    fun aBitmapAskedAtItsOwnSizeStaysUsable() {
        val app = RuntimeEnvironment.getApplication()
        // This plain decode only finds the width and height to ask for.
        val decoded = BitmapFactory.decodeResource(app.resources, R.drawable.boom)
        BitmapHelper.release()
        val bitmap = BitmapHelper.getBitmap(app, R.drawable.boom, decoded.width.toFloat(), decoded.height.toFloat())
        assertFalse(bitmap.isRecycled)
    }
}
