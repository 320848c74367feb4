/*
 * The app is launched, the main looper runs for three seconds, and then the window is drawn onto a
 * white bitmap at a fixed size, along with any dialog left open.
 */
package com.zentalor.brawlercollection

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the app the way the launcher does (the Application, then the MAIN/LAUNCHER activity of
 * the manifest), lets the intro run and saves the screen it reaches as a PNG:
 * `mvn -B test -Dtest=StartApp` writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the test when the manifest has no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // asSubclass throws ClassCastException when the entry class is not an Activity.
        val entry = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(entry, launch).setup().get()
        // Runs main-looper tasks due within three seconds, for example delayed steps of the intro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap).apply { drawColor(Color.WHITE) }
        draw(activity.window.decorView, canvas, 0f)
        // A dialog is measured at 90% width, so 432 of 480, and centred vertically: a 300-high
        // dialog is drawn at top (800 - 300) / 2 = 250.
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { dialog ->
            dialog.measure(View.MeasureSpec.makeMeasureSpec(WIDTH * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.AT_MOST))
            draw(dialog, canvas, (HEIGHT - dialog.measuredHeight) / 2f)
        }

        // The output directory can be changed with the screenshot.dir system property.
        val file = File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to ${file.absolutePath}")
    }

    private fun draw(view: View, canvas: Canvas, top: Float) {
        // A view that was never measured gets the full 480 by 800. The dialog was measured above
        // and keeps its own size.
        if (view.measuredWidth == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY))
        }
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // save() and restore() keep the translation from carrying over to the next view drawn.
        canvas.save()
        // Centres horizontally. The 432-wide dialog starts at x = (480 - 432) / 2 = 24.
        canvas.translate((WIDTH - view.measuredWidth) / 2f, top)
        view.draw(canvas)
        canvas.restore()
    }

    companion object {
        private const val WIDTH = 480
        private const val HEIGHT = 800
    }
}
