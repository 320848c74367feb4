/*
 * Each level pairs a LongRange of second() values with points: EASY is 3 to 6 for 1 point, NORMAL
 * is 2.5 to 5 for 2, and HARD is 2 to 4 for 4.
 */
package com.zentalor.brawlercollection.ui.game

import com.zentalor.brawlercollection.kotlin.second
import kotlin.ranges.LongRange

enum class Difficulty(
    val interval: LongRange,
    val point: Int
) {
    EASY(
        interval = LongRange(3.second(), 6.second()),
        point = 1,
    ),
    NORMAL(
        interval = LongRange(2.5.second(), 5.second()),
        point = 2,
    ),
    HARD(
        interval = LongRange(2.second(), 4.second()),
        point = 4,
    )
}
