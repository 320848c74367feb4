package com.zentalor.brawlercollection.ui

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * An activity that is a CoroutineScope on the main thread; its jobs end with the activity.
 */
abstract class CoroutineActivity : AppCompatActivity(), CoroutineScope {
    /**
     * A plain Job, so a failing child cancels the scope and its other jobs.
     */
    private val job = Job()

    /**
     * A getter, so each read builds the context anew, always with the same job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroy() {
        // The scope's own context, so a screen that gives it another Job has that one cancelled.
        coroutineContext.cancel()
        super.onDestroy()
    }
}
