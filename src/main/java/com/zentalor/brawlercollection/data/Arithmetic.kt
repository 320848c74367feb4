package com.zentalor.brawlercollection.data

import com.zentalor.brawlercollection.kotlin.random
import com.zentalor.brawlercollection.util.AppPreferences

// Reversed operations put the result of func first, so the answer is one of the random operands
enum class Arithmetic(
    val operator: String, private val reverse: Boolean, private val func: (Int, Int) -> Int
) {
    ADDITION("+", false, Int::plus),
    SUBTRACTION("-", true, Int::plus),
    TABLE_9X9("x", false, Int::times),
    DIVISION("÷", true, Int::times);

    val problem: Triple<Int, Int, Int>
        get() {
            // Both operands fall in 1..9, assuming random(n) returns 0 until n.
            val a = 1 + random(9)
            val b = 1 + random(9)
            return if (reverse) {
                // The answer comes last: a plus b gives (a+b) - a = b, and a times b gives (a*b) ÷
                // a = b, so division is always exact.
                Triple(func(a, b), a, b)
            } else {
                Triple(a, b, func(a, b))
            }
        }

    companion object {
        val mission: Arithmetic
            get() {
                val enabled: MutableList<Arithmetic> = mutableListOf()
                if (AppPreferences.PROBLEM_ADDITION.value as Boolean) {
                    enabled.add(ADDITION)
                }
                if (AppPreferences.PROBLEM_SUBTRACTION.value as Boolean) {
                    enabled.add(SUBTRACTION)
                }
                if (AppPreferences.PROBLEM_TABLE_9X9.value as Boolean) {
                    enabled.add(TABLE_9X9)
                }
                if (AppPreferences.PROBLEM_DIVISION.value as Boolean) {
                    enabled.add(DIVISION)
                }
                // Throws when every problem preference is off, since the list is then empty.
                return enabled[random(enabled.size)]
            }
    }
}
