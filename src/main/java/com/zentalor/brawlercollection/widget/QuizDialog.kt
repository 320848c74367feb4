/*
 * Poses the current problem from Arithmetic.mission, takes a typed answer and tells listener
 * whether it equals the expected result. The view is built in the constructor, and the keyboard is
 * raised whenever the window gains focus. The complete button checks the answer: a right one
 * closes the dialog at once, and a wrong one shows the correct value and closes after a delay.
 */
package com.zentalor.brawlercollection.widget

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.Arithmetic
import com.zentalor.brawlercollection.kotlin.inputMethodManager
import com.zentalor.brawlercollection.kotlin.second
import com.zentalor.brawlercollection.manager.SoundManager

class QuizDialog(
    viewGroup: ViewGroup,
    private val listener: (Boolean) -> Unit
) : AlertDialog(viewGroup.context), View.OnClickListener {
    /**
     * mission and its problem are read once, when the dialog is constructed.
     */
    private val mission = Arithmetic.mission
    private val quiz = mission.problem
    private val answerEditText: EditText

    init {
        // Inflating against viewGroup without attaching lets its layout params resolve, while
        // setView places the view in the dialog.
        val contentView = LayoutInflater.from(viewGroup.context).inflate(R.layout.dialog_quiz, viewGroup, false)
        answerEditText = contentView.findViewById(R.id.answerEditText)
        contentView.findViewById<TextView>(R.id.quizTextView).text =
            context.getString(R.string.expression, quiz.first, mission.operator, quiz.second)
        contentView.findViewById<ImageView>(R.id.completeImageView).setOnClickListener(this)

        setView(contentView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SoundManager.playSound(R.raw.ulti_gain_03)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            answerEditText.run {
                requestFocus()
                // The keyboard request is posted so that it runs after the focus request has been
                // handled.
                post {
                    this@QuizDialog.context.inputMethodManager
                        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
    }

    override fun onClick(view: View?) {
        if (view != null) {
            val answer = try {
                val s = answerEditText.text.toString()
                // Blank, non-numeric or out-of-range text all become 0: "12" gives 12, "-5" gives
                // -5, and "" or "abc" give 0.
                if (s.isNotEmpty()) s.toInt() else 0
            } catch (ex: NumberFormatException) {
                0
            }

            if (answer == quiz.third) {
                SoundManager.playSound(R.raw.brawl_goal_02)

                dismiss()
                listener(true)
            } else {
                SoundManager.playSound(R.raw.brawl_other_goal_01)

                // Reveal the correct answer before closing
                answerEditText.run {
                    setText(quiz.third.toString())
                    isEnabled = false
                    setTextColor(Color.RED)
                }
                // Removing the click listener stops further taps from scheduling more dismissals
                // and listener calls during the delay.
                view.setOnClickListener(null)

                view.postDelayed({
                    dismiss()
                    listener(false)
                }, second(2))
            }
        }
    }
}
