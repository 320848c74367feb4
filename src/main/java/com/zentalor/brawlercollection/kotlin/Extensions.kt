/*
 * Small helpers on Context, Activity, Number, String, Cursor and SoundPool for display units,
 * times in milliseconds, toasts, immersive mode, a progress spinner, network state and cursor
 * columns. The only shared state is the spinner map: it keeps at most one dialog per activity, and
 * its weak keys let a finished activity be collected. Each @JvmName twin gives Java callers a
 * plain static function that hands off to the extension.
 */
package com.zentalor.brawlercollection.kotlin

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.database.Cursor
import android.media.AudioAttributes
import android.media.SoundPool
import android.net.ConnectivityManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.WeakHashMap

/**
 * Adding 0.5 before toInt() truncates rounds to the nearest pixel for positive values: 3 at
 * density 1.5 gives 4.5 + 0.5 = 5, and 10 at 2.625 gives 26.75, so 26.
 */
fun Number.dp(context: Context): Int = (toFloat() * context.resources.displayMetrics.density + 0.5f).toInt()
/**
 * An extension compiles to a static method whose receiver is the first parameter, so this twin
 * would clash with dp(Number, Context) without its own JVM name.
 */
@JvmName("dpOf") fun dp(value: Number, context: Context) = value.dp(context)

/** Milliseconds. */
fun Number.second(): Long = (toDouble() * 1000).toLong()
@JvmName("secondOf") fun second(value: Number) = value.second()
/**
 * The result is truncated toward zero: 1.5.minute is 90000, and 0.0015.second() is 1, not 1.5.
 */
val Number.minute: Long get() = (toDouble() * 60 * 1000).toLong()
/**
 * A call form of the property, for code that writes minute().
 */
fun Number.minute() = minute

/** A random Int in 0 until [n]. */
fun random(n: Int) = (0 until n).random()

fun Context.toast(text: CharSequence) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
fun Context.toast(resId: Int) = toast(getString(resId))
@JvmName("toastIn") fun toast(context: Context, resId: Int) = context.toast(resId)

/** The id of the resource [name] of [type], 0 when it is missing. */
fun Context.getResourceId(type: String, name: String) = resources.getIdentifier(name, type, packageName)
@JvmName("getResourceIdIn") fun getResourceId(context: Context, type: String, name: String) = context.getResourceId(type, name)

/** Immersive full screen: hides the status and navigation bars. */
@Suppress("DEPRECATION")
fun Activity.showAsFull() {
    // STICKY lets a swipe bring the bars back only for a moment. The LAYOUT flags lay the content
    // out as if the bars were already hidden, so it does not jump when they come or go.
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN)
}
@JvmName("showAsFullOn") fun showAsFull(activity: Activity) = activity.showAsFull()

/** Runs [block] on this scope after [duration] ms. */
fun CoroutineScope.postDelayed(duration: Long, block: () -> Unit) = launch {
    delay(duration)
    block()
}

/**
 * Keyed by activity, so one activity's spinner never replaces another's.
 */
private val spinners = WeakHashMap<Activity, Dialog>()

fun Activity.showSpinner(cancelable: Boolean = true) {
    // Dismisses an earlier spinner first. Otherwise a second call would overwrite the map entry
    // and leave the old dialog on screen with nothing left to dismiss it.
    hideSpinner()
    spinners[this] = Dialog(this).apply {
        setContentView(ProgressBar(context))
        setCancelable(cancelable)
        show()
    }
}

fun Activity.hideSpinner() {
    // Does nothing when this activity has no spinner.
    spinners.remove(this)?.dismiss()
}

/**
 * With no active network, activeNetworkInfo is null and the result is false.
 */
@Suppress("DEPRECATION")
fun Context.isNetworkConnected(): Boolean =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

val Activity.rootView: View get() = findViewById(android.R.id.content)

/** Keeps the first two characters and hides the rest. */
fun String.masked() = take(2) + "*".repeat(maxOf(length - 2, 0))
/**
 * "abcd" gives "ab**". A text of two characters or fewer comes back unchanged, because the star
 * count is clamped at 0.
 */
@JvmName("maskedOf") fun masked(text: String) = text.masked()

/** A new pool for short sounds; its owner releases it. */
val soundPool: SoundPool
    get() = SoundPool.Builder()
        .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
        .setMaxStreams(4)
        .build()

/**
 * Plays at full left and right volume, priority 0, no loop, normal rate. It returns the stream id,
 * which is 0 when the sound fails to play.
 */
fun SoundPool.play(soundId: Int) = play(soundId, 1f, 1f, 0, 0, 1f)

/**
 * getColumnIndexOrThrow throws IllegalArgumentException when the column does not exist.
 */
fun Cursor.getString(columnName: String): String = getString(getColumnIndexOrThrow(columnName))
fun Cursor.getLong(columnName: String) = getLong(getColumnIndexOrThrow(columnName))
