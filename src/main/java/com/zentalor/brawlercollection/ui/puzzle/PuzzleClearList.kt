/*
 * Holds the cleared puzzle positions in memory and mirrors them to AppPreferences.PUZZLE as a
 * comma-separated string. init reloads the list, and add and remove rewrite the stored string.
 */
package com.zentalor.brawlercollection.ui.puzzle

import com.zentalor.brawlercollection.util.AppPreferences

object PuzzleClearList : ArrayList<Int>() {

    fun init() {
        clear()
        (AppPreferences.PUZZLE.value as String).run {
            if (isNotEmpty())
                // A stored value of "3, 7" loads as [3, 7], because trim removes the spaces.
                addAll(split(",").map { it.trim().toInt() })
        }
    }

    override fun add(element: Int): Boolean {
        val ret = super.add(element)
        AppPreferences.PUZZLE.value = this.joinToString(",")
        return ret
    }

    override fun remove(element: Int): Boolean {
        val ret = super.remove(element)
        AppPreferences.PUZZLE.value = this.joinToString(",")
        return ret
    }

}
