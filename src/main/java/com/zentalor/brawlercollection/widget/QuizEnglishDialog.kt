/*
 * Runs a spelling quiz in a dialog: one letter of an English word is shown as "?", the word can be
 * spoken aloud, and the typed result is checked against the full spelling. The init block masks
 * the word and keeps editing on that one position, onCreate plays the word once the dialog is
 * shown, and onClick either speaks again or grades the answer. The grade goes to listener as true
 * on an exact match or false after the corrected word is shown. Both outcomes reach dismiss, which
 * stops and shuts down the speech engine.
 */
package com.zentalor.brawlercollection.widget

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.English
import com.zentalor.brawlercollection.kotlin.inputMethodManager
import com.zentalor.brawlercollection.kotlin.random
import com.zentalor.brawlercollection.kotlin.second
import com.zentalor.brawlercollection.manager.SoundManager

import kotlinx.android.synthetic.main.dialog_quiz_english.view.*

import java.util.Locale

class QuizEnglishDialog(viewGroup: ViewGroup, private val listener: (Boolean) -> Unit) :
    AlertDialog(viewGroup.context), View.OnClickListener {

    /**
     * Read once when the dialog is built; the masking, the speech and the grading all use this
     * word's spell.
     */
    private val englishWord: English = English.wordForTTS
    /**
     * Created with no init listener; the language and speech rate are set inside speak on every
     * call rather than here.
     */
    private val tts: TextToSpeech = TextToSpeech(viewGroup.context, null)
    private val answerEditText: EditText
    /**
     * Index of the hidden letter; the selection, the restore in the watcher and the red span on a
     * wrong answer all use this same index.
     */
    private val editPosition: Int


    init {
        // Used only to decide whether the meaning text stays visible.
        val language = Locale.getDefault().language
        Log.i(TAG, "Language = $language")

        val dialogView = LayoutInflater
                .from(viewGroup.context)
                .inflate(R.layout.dialog_quiz_english, viewGroup, false)

        // editPosition is used as a one-character range below, so it must be a valid index into
        // spell.
        editPosition = random(englishWord.spell.length)
        // The inclusive range editPosition..editPosition replaces exactly one character, e.g.
        // "apple" with editPosition 2 becomes "ap?le".
        val maskedSpell = englishWord.spell.replaceRange(editPosition..editPosition, "?").toString()
        answerEditText = dialogView.answerEditText
        answerEditText.setText(maskedSpell)
        // Selecting the "?" makes the first keystroke overwrite it instead of inserting next to
        // it; for "ap?le" the selection is 2 to 3.
        answerEditText.setSelection(editPosition, editPosition + 1)
        // Only the hidden letter may be replaced; deletions restore the masked word
        answerEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                if (editable == null) {
                    return
                }
                // A backspace on "ap?le" leaves "aple", which is one character short, so the
                // masked word is put back. The restored text has the full length, so when setText
                // calls this method again the check fails and nothing loops.
                if (editable.length < englishWord.spell.length) {
                    answerEditText.setText(maskedSpell)
                }
                // Reselected after every change so the next keystroke again lands on editPosition.
                answerEditText.setSelection(editPosition, editPosition + 1)
            }

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // The meaning text is still set in all cases; it is only hidden unless the device language
        // is "ko".
        if (language != "ko") {
            dialogView.meaningTextView.visibility = View.GONE
        }
        dialogView.meaningTextView.text = englishWord.meaning
        dialogView.speakerImageView.setOnClickListener(this)
        dialogView.completeImageView.setOnClickListener(this)

        setView(dialogView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SoundManager.playSound(R.raw.ulti_gain_03)
        // The first playback is posted on the EditText with a second(1) delay after the dialog
        // appears.
        setOnShowListener { answerEditText.postDelayed({ speak() }, second(1)) }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            answerEditText.requestFocus()
            // Posted so the keyboard request runs after the focus change has been handled.
            answerEditText.post { context.inputMethodManager.showSoftInput(answerEditText, InputMethodManager.SHOW_IMPLICIT) }
        }
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.speakerImageView) {
            speak()
        } else if (view?.id == R.id.completeImageView) {
            val answer = answerEditText.text.toString()
            // The comparison is exact and case-sensitive, so the whole word must match, not only
            // the hidden letter.
            if (answer.isBlank() || englishWord.spell != answer) {
                SoundManager.playSound(R.raw.brawl_other_goal_01)
                // Only the masked letter is coloured red on the corrected word, wherever the
                // cursor was moved.
                answerEditText.setText(SpannableStringBuilder(englishWord.spell).apply {
                    setSpan(ForegroundColorSpan(Color.RED), editPosition, editPosition + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                })
                answerEditText.isEnabled = false
                // Turning off input and removing the click listener stops another tap from grading
                // again during the delay.
                view?.setOnClickListener(null)

                // The dialog stays open for second(2) so the corrected word can be read, then it
                // closes and reports false once.
                view?.postDelayed({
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

    /**
     * QUEUE_FLUSH drops any utterance still playing, so repeated taps on the speaker restart the
     * word instead of queuing it.
     */
    private fun speak() {
        tts.apply {
            this.language = Locale.US
            setSpeechRate(1.2f)
        }
        val bundle = Bundle()
        bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f)
        tts.speak(englishWord.spell, TextToSpeech.QUEUE_FLUSH, bundle, null)
    }

    override fun dismiss() {
        // Stops any speech in progress, then releases the engine before the dialog closes.
        tts.stop()
        tts.shutdown()
        super.dismiss()
    }

    companion object {

        private val TAG = QuizEnglishDialog::class.java.simpleName
    }
}
