/*
 * Callback contract through which table writes reach registered observers.
 */
package com.zentalor.brawlercollection.database

import android.content.ContentValues

interface DBObserver {
    fun onDataChanged(action: String, target: String, values: ContentValues?)
}
