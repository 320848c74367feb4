/*
 * Keeps a daily usage budget, counted in minutes, and opens BanActivity once it runs out. The
 * minutes left are saved in SharedPreferences under a key made from today's date. start loads or
 * refills that value when the app launches. activate and deactivate count the activities that are
 * currently visible. Each minute, onReceive takes one minute off, but only while the timer setting
 * is on and at least one activity is visible. When the budget reaches zero, BanActivity opens and
 * clears the task.
 */
package com.zentalor.brawlercollection.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.toast
import com.zentalor.brawlercollection.ui.BanActivity
import com.zentalor.brawlercollection.util.AppPreferences
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A singleton object, so the counters below are shared by the whole process and carry over between
 * start and each tick.
 */
object LimitManager : BroadcastReceiver() {
    private val TAG = LimitManager::class.java.simpleName
    /**
     * Raised by BaseActivity.onStart and lowered by onStop; ticks are counted only while this is
     * above zero.
     */
    private var activationCount = 0
    /**
     * Minutes left today; it mirrors the stored entry for today's key.
     */
    private var remainedTime = 0

    fun start(context: Context, isRestart: Boolean = false): Boolean {
        Log.w(TAG, "start")

        val prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        // Locale.US keeps the key in ASCII digits whatever the device locale, so each day has
        // exactly one stable entry.
        val today = SimpleDateFormat("yyyy_MM_dd", Locale.US).run {
            format(System.currentTimeMillis())
        }
        var setTime = AppPreferences.SET_TIME.value as Int
        // A setting below 20 is raised and written back, so a value of 10 becomes 20.
        if (setTime < 20) {
            AppPreferences.SET_TIME.value = 20
            setTime = 20
        }
        if (isRestart) {
            // A restart refills the whole budget for today and saves it.
            remainedTime = setTime

            prefs.edit().putInt(today, remainedTime).apply()
        }
        else {
            val storedTime = prefs.getInt(today, setTime)
            // When there is no entry, the full budget is used; minOf lets a lowered setting take
            // effect at once (stored 45, setting 30 gives 30), but a raised setting adds no time
            // (stored 15, setting 30 gives 15).
            remainedTime = minOf(storedTime, setTime)
        }

        var result = false
        // Time out
        if (remainedTime <= 0) {
            Log.e(TAG, "time over")
            // The cleared task means Back cannot return to the app.
            context.startActivity(
                Intent(context, BanActivity::class.java)
                    .apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
            )
        }
        else {
            Log.i(TAG, "Remained Time = $remainedTime")
            // At launch the warning appears only with fewer than 5 minutes left and the timer on.
            if (AppPreferences.TIMER.value as Boolean && remainedTime < 5) {
                val text = context.getString(R.string.remain_time_notify, remainedTime)
                context.toast(text)
            }
            // true tells the caller the app may continue.
            result = true
        }
        return result
    }

    fun activate() {
        activationCount++
        Log.w(TAG, "activationCount = $activationCount")
    }

    fun deactivate() {
        activationCount--
        Log.w(TAG, "activationCount = $activationCount")
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.w(TAG, "onReceive Intent.ACTION_TIME_TICK")

        val isTimerActivated = AppPreferences.TIMER.value as Boolean
        if (isTimerActivated) Log.w(TAG, "TIMER is activated")

        if (context == null) return
        if (!isTimerActivated) return
        if (activationCount <= 0) return
        // ACTION_TIME_TICK arrives once per minute, so each tick that gets past these checks
        // removes one minute.
        if (intent?.action != Intent.ACTION_TIME_TICK) return
        remainedTime -= 1

        val prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        val today = SimpleDateFormat("yyyy_MM_dd", Locale.US).run {
            format(System.currentTimeMillis())
        }
        // A new day that began while the app was open starts from the full budget.
        if (!prefs.contains(today)) remainedTime = (AppPreferences.SET_TIME.value as Int) - 1
        // Saving on every tick lets start resume from this value on the next launch.
        prefs.edit().putInt(today, remainedTime).apply()

        // Time out
        if (remainedTime <= 0) {
            Log.w(TAG, "App limited")
            context.startActivity(
                Intent(context, BanActivity::class.java).also { intent ->
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
            )
        }
        else {
            Log.w(TAG, "remained time = $remainedTime")
            // Once 5 or fewer minutes remain, every tick shows the warning.
            if (remainedTime <= 5) {
                val text = context.getString(R.string.remain_time_notify, remainedTime)
                context.toast(text)
            }
        }
    }
}
