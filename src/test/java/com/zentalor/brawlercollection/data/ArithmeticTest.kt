/*
 * Checks that missions come only from the enabled operations, and that subtraction and division
 * problems have whole answers from 1 to 9.
 */
package com.zentalor.brawlercollection.data

import com.zentalor.brawlercollection.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArithmeticTest {
    @Test
    fun missionsUseOnlyTheEnabledOperationsAndHaveWholeAnswers() {
        AppPreferences.PROBLEM_ADDITION.value = false
        AppPreferences.PROBLEM_DIVISION.value = true
        // 200 draws must produce exactly these two operations.
        assertEquals(setOf(Arithmetic.SUBTRACTION, Arithmetic.DIVISION), (1..200).map { Arithmetic.mission }.toSet())

        repeat(100) {
            val (a, b, difference) = Arithmetic.SUBTRACTION.problem
            val (c, d, quotient) = Arithmetic.DIVISION.problem
            assertEquals(a - b, difference)
            // The dividend is the divisor times the quotient, so the division leaves no remainder.
            assertEquals(c, d * quotient)
            assertTrue(difference in 1..9 && quotient in 1..9)
        }
    }
}
