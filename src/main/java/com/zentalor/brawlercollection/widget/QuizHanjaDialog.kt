/*
 * Asks for the reading of one Hanja character, shown with its meaning. A character is picked once
 * from the combined grade8, grade7semi and grade7 lists, the keyboard opens when the window gains
 * focus, and tapping the complete button grades the typed answer. The result goes to listener
 * once: true right away on a match, or false after the expected reading is shown in red for
 * second(2).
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

import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.Hanja
import com.zentalor.brawlercollection.kotlin.inputMethodManager
import com.zentalor.brawlercollection.kotlin.random
import com.zentalor.brawlercollection.kotlin.second
import com.zentalor.brawlercollection.manager.SoundManager

import kotlinx.android.synthetic.main.dialog_quiz_hanja.view.*

class QuizHanjaDialog(viewGroup: ViewGroup, private val listener: (Boolean) -> Unit) :
    AlertDialog(viewGroup.context), View.OnClickListener {

    // Holds the three grade lists in that order; an entry that appears in more than one list is
    // more likely to be picked.
    private val hanjaList: List<Hanja>
    private val hanja: Hanja
    private val answerEditText: EditText


    init {
        val list = ArrayList<Hanja>()
        list.addAll(Hanja.grade8)
        list.addAll(Hanja.grade7semi)
        list.addAll(Hanja.grade7)

        hanjaList = list
        // Picked once, so the same character is shown and graded for the whole life of the dialog.
        hanja = hanjaList[random(hanjaList.size)]

        val dialogView = LayoutInflater
                .from(viewGroup.context)
                .inflate(R.layout.dialog_quiz_hanja, viewGroup, false)
        answerEditText = dialogView.answerEditText

        dialogView.hanjaTextView.text = hanja.char
        dialogView.meaningTextView.text = hanja.meaning

        dialogView.completeImageView.setOnClickListener(this)

        setView(dialogView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SoundManager.playSound(R.raw.ulti_gain_03)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            answerEditText.requestFocus()
            answerEditText.post { context.inputMethodManager.showSoftInput(answerEditText, InputMethodManager.SHOW_IMPLICIT) }
        }
    }

    override fun onClick(view: View?) {
        // Only the complete button has this listener, so any non-null view is taken as a request
        // to grade.
        view ?: return
        val answer = answerEditText.text.toString()
        // The match is a substring test: if sound is "abc", then "b" also passes, while a blank
        // answer always fails.
        if (answer.isBlank() || !hanja.sound.contains(answer)) {
            SoundManager.playSound(R.raw.brawl_other_goal_01)
            answerEditText.setText(hanja.sound)
            answerEditText.isEnabled = false
            answerEditText.setTextColor(Color.RED)
            // Removing the listener stops a second tap from reporting again before the delayed
            // false.
            view.setOnClickListener(null)

            view.postDelayed({
                dismiss()
                listener.invoke(false)
            }, second(2))
        } else {
            SoundManager.playSound(R.raw.brawl_goal_02)
            dismiss()
            listener.invoke(true)
        }
    }

}
