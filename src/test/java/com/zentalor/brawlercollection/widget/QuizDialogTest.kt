/*
 * Shows each quiz dialog (arithmetic, English spelling, Hanja reading) on an activity's view and
 * reads the question it drew from its private fields by reflection. The tests then submit right or
 * wrong answers. A right answer reports true at once and closes the dialog. A wrong one first
 * writes the right answer into the answer box, and it reports false only after the main looper
 * runs on for two seconds. Every dialog's callback stores into result, which a test resets before
 * it reuses it.
 */
package com.zentalor.brawlercollection.widget

import android.app.Activity
import android.os.Looper
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.Arithmetic
import com.zentalor.brawlercollection.data.English
import com.zentalor.brawlercollection.data.Hanja
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuizDialogTest {
    /**
     * Holds the last value a dialog reported; null means none yet.
     */
    private var result: Boolean? = null
    /**
     * A view in a fully set-up activity is the host each dialog is built on.
     */
    private val host = FrameLayout(Robolectric.buildActivity(Activity::class.java).setup().get())

    /**
     * Advancing the main looper's clock runs delayed posts, such as the report after a wrong
     * answer and the delayed speech.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Reads a private field by name, so renaming quiz, mission, englishWord or hanja in the
     * dialogs breaks these tests.
     */
    private fun field(dialog: Any, name: String) =
        dialog.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(dialog)

    /**
     * A null text leaves the box as it is, which the English tests need because they edit it by
     * hand first.
     */
    private fun submit(dialog: android.app.Dialog, text: String? = null) {
        text?.let { dialog.findViewById<EditText>(R.id.answerEditText).setText(it) }
        dialog.findViewById<View>(R.id.completeImageView).performClick()
    }

    @Test
    fun arithmeticQuizTakesTheRightAnswerAndShowsItAfterAWrongOne() {
        val right = QuizDialog(host) { result = it }.apply { show() }
        // quiz holds the two operands and the answer, in that order.
        val (a, b, answer) = field(right, "quiz") as Triple<*, *, *>
        val operator = (field(right, "mission") as Arithmetic).operator
        assertEquals("$a $operator $b = ?", right.findViewById<TextView>(R.id.quizTextView).text)
        submit(right, answer.toString())
        assertEquals(true, result)
        assertFalse(right.isShowing)

        result = null
        // A blank answer counts as 0, which no problem has as its answer.
        val wrong = QuizDialog(host) { result = it }.apply { show() }
        submit(wrong)
        // No report yet, because the false result waits for the delay.
        assertNull(result)
        assertEquals((field(wrong, "quiz") as Triple<*, *, *>).third.toString(),
            wrong.findViewById<EditText>(R.id.answerEditText).text.toString())
        idle(2)
        assertEquals(false, result)
        assertFalse(wrong.isShowing)
    }

    @Test
    fun englishQuizHidesOneLetterAndSpeaksTheWord() {
        val dialog = QuizEnglishDialog(host) { result = it }.apply { show() }
        val spell = (field(dialog, "englishWord") as English).spell
        val edit = dialog.findViewById<EditText>(R.id.answerEditText)
        val masked = edit.text.toString()
        // Exactly one letter is replaced by a question mark, and the cursor is put on it.
        val hidden = masked.indexOf('?')
        assertEquals(spell.replaceRange(hidden, hidden + 1, "?"), masked)
        assertEquals(hidden, edit.selectionStart)

        // A second after the dialog is on screen.
        idle(2)
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        assertEquals(spell, shadowOf(tts).lastSpokenText)

        // A deletion puts the masked word back; a typed letter takes the hidden one's place.
        edit.text.delete(0, 1)
        assertEquals(masked, edit.text.toString())
        // Typing the hidden letter over the current selection completes the word.
        edit.text.replace(edit.selectionStart, edit.selectionEnd, spell[hidden].toString())
        submit(dialog)
        assertEquals(true, result)
        // Submitting also shuts the speech engine down.
        assertTrue(shadowOf(tts).isShutdown)
    }

    @Test
    fun englishQuizShowsTheWordAfterAWrongLetter() {
        val dialog = QuizEnglishDialog(host) { result = it }.apply { show() }
        val spell = (field(dialog, "englishWord") as English).spell
        val edit = dialog.findViewById<EditText>(R.id.answerEditText)
        val hidden = edit.text.indexOf('?')
        // The wrong letter is q, or z when the hidden one is q, so it never matches by chance.
        edit.text.replace(edit.selectionStart, edit.selectionEnd, if (spell[hidden] == 'q') "z" else "q")
        // The cursor moved by a tap does not move the red mark off the hidden letter.
        edit.setSelection(edit.length())
        submit(dialog)
        assertEquals(spell, edit.text.toString())
        // Exactly one colour span marks the hidden letter's position in the shown word.
        val red = edit.text.getSpans(0, spell.length, ForegroundColorSpan::class.java).single()
        assertEquals(listOf(hidden, hidden + 1), listOf(edit.text.getSpanStart(red), edit.text.getSpanEnd(red)))
        assertNull(result)
        idle(2)
        assertEquals(false, result)
    }

    @Test
    fun hanjaQuizAsksTheReadingOfTheShownCharacter() {
        val right = QuizHanjaDialog(host) { result = it }.apply { show() }
        val hanja = field(right, "hanja") as Hanja
        assertEquals(hanja.char, right.findViewById<TextView>(R.id.hanjaTextView).text)
        assertEquals(hanja.meaning, right.findViewById<TextView>(R.id.meaningTextView).text)
        // The answer is the character's sound, not its meaning.
        submit(right, hanja.sound)
        assertEquals(true, result)

        result = null
        val wrong = QuizHanjaDialog(host) { result = it }.apply { show() }
        submit(wrong, "x")
        assertEquals((field(wrong, "hanja") as Hanja).sound, wrong.findViewById<EditText>(R.id.answerEditText).text.toString())
        idle(2)
        assertEquals(false, result)
    }
}
