/*
 * Settings screen that loads stored preferences into switches, a time field, four problem-type
 * checked views and a problem radio group, then writes them back as the user changes them. Switch
 * and radio listeners save at once, and problem-type taps go through onClick. The time field is
 * saved only when leaving. The before* fields keep the values from before this visit, and
 * onBackPressed compares them with current values to decide whether to call LimitManager.start or
 * restart BrawlerListActivity in a fresh task.
 */
package com.zentalor.brawlercollection.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Checkable
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.showAsFull
import com.zentalor.brawlercollection.kotlin.toast
import com.zentalor.brawlercollection.manager.LimitManager
import com.zentalor.brawlercollection.ui.list.BrawlerListActivity
import com.zentalor.brawlercollection.util.AppPreferences
import kotlinx.android.synthetic.main.activity_settings.*
import java.util.Locale

class SettingsActivity : BaseActivity() {

    override val bgmId: Int? = null

    /**
     * Filled in onCreate with the four problem-type views; onClick scans it to keep at least one
     * of them checked.
     */
    private val checkableList: MutableList<Checkable> = mutableListOf()
    /**
     * These snapshots are read when the activity object is constructed, before onCreate, so they
     * hold the values from before any change made on this screen.
     */
    private val beforeBGM = AppPreferences.USE_BGM.value as Boolean
    private val beforeTimer = AppPreferences.TIMER.value as Boolean
    private val beforeQuiz = AppPreferences.QUIZ.value as Boolean
    private val beforePuzzle = AppPreferences.PUZZLE_EASY.value as Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        val language = Locale.getDefault().language
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        showAsFull()
        setContentView(R.layout.activity_settings)

        backImageView.setOnClickListener { onBackPressed() }

        // Edits to this field are not stored here; onBackPressed validates and saves them.
        timeEditText.setText((AppPreferences.SET_TIME.value as Int).toString())
        bgmSwitch.isChecked = beforeBGM
        timerSwitch.isChecked = beforeTimer
        quizSwitch.isChecked = beforeQuiz
        puzzleSwitch.isChecked = beforePuzzle
        puzzleDescTextView.text = getString(if (beforePuzzle) R.string.settings_puzzle_desc_easy else R.string.settings_puzzle_desc_normal)


        // Listeners are attached only after the initial isChecked assignments above, so loading
        // the stored state does not fire them and write the same values back.
        bgmSwitch.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.USE_BGM.value = isChecked
        }

        timerSwitch.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.TIMER.value = isChecked
        }

        quizSwitch.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.QUIZ.value = isChecked
        }

        puzzleSwitch.setOnCheckedChangeListener { _, isChecked ->
            AppPreferences.PUZZLE_EASY.value = isChecked
            // Keeps the description in step with the switch, matching the choice made for the
            // initial value.
            puzzleDescTextView.text = getString(if (isChecked) R.string.settings_puzzle_desc_easy else R.string.settings_puzzle_desc_normal)
        }

        starImageView.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            startActivity(intent)
        }

        privacyView.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://app-privacy.example/")
            startActivity(intent)
        }

        shareImageView.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text_subject))
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=$packageName")
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_text_subject)))
        }

        checkableList.addAll(
            arrayOf(
                additionCheckedTextView,
                subtractionCheckedTextView,
                table9x9CheckedTextView,
                divisionCheckedTextView
            )
        )

        additionCheckedTextView.isChecked = AppPreferences.PROBLEM_ADDITION.value as Boolean
        subtractionCheckedTextView.isChecked = AppPreferences.PROBLEM_SUBTRACTION.value as Boolean
        table9x9CheckedTextView.isChecked = AppPreferences.PROBLEM_TABLE_9X9.value as Boolean
        divisionCheckedTextView.isChecked = AppPreferences.PROBLEM_DIVISION.value as Boolean

        // The hanja option is hidden whenever the device language code is anything other than
        // "ko".
        if(language != "ko") hanjaRadioButton.visibility = View.GONE

        // A stored value matching none of these branches leaves no radio button checked.
        when(AppPreferences.PROBLEM.value as String){
            "english" -> radioGroup.check(R.id.englishRadioButton)
            "arithmetic" -> radioGroup.check(R.id.arithmeticRadioButton)
            "hanja" -> radioGroup.check(R.id.hanjaRadioButton)
        }

        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            val type = when(checkedId){
                R.id.englishRadioButton -> "english"
                R.id.arithmeticRadioButton -> "arithmetic"
                R.id.hanjaRadioButton -> "hanja"
                else -> null }
            type?.let {AppPreferences.PROBLEM.value = it}
        }
    }

    override fun onBackPressed() {
        // Closes the soft keyboard before the screen is left or reopened.
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(timeEditText.windowToken, 0)

        val input = timeEditText.text.toString()
        // An empty field keeps the stored time. Otherwise values below 20 are raised with a toast:
        // "5" saves 20, and "45" saves 45.
        if (input.isNotEmpty()) {
            // A number too large for Int keeps the stored time.
            var num = input.toIntOrNull() ?: (AppPreferences.SET_TIME.value as Int)
            if (num < 20) {
                toast(R.string.cannot_be_set_less_than_20_minutes)
                num = 20
            }
            AppPreferences.SET_TIME.value = num
        }

        val isTimerOn = AppPreferences.TIMER.value as Boolean
        // LimitManager.start runs only when the timer switch changed during this visit. If it
        // returns false, back handling stops here, though the time value above is already saved.
        if ((beforeTimer != isTimerOn) && !LimitManager.start(this, true)) {
            return
        }

        // A change to quiz or BGM restarts the list screen with NEW_TASK and CLEAR_TASK, clearing
        // the back stack including this screen. Puzzle and problem changes take the normal back
        // path.
        if (beforeQuiz != AppPreferences.QUIZ.value as Boolean || beforeBGM != AppPreferences.USE_BGM.value as Boolean) startActivity(
            Intent(this, BrawlerListActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }) else super.onBackPressed()
    }

    /**
     * The view is toggled first and checked afterwards, so the scan below sees the new state.
     */
    fun onClick(view: View) {
        if(view is Checkable) {
            view.isChecked = !view.isChecked

            // anyChecked is true when at least one problem type is still checked after this toggle.
            var anyChecked = false
            for (it in checkableList) {
                anyChecked = anyChecked or it.isChecked
            }

            if(anyChecked) {
                // Ids other than the four problem views map to null, and the safe call then skips
                // the write. Example: with only addition checked, tapping it unchecks it,
                // anyChecked is false, and the toggle is undone.
                when(view.id){
                    R.id.additionCheckedTextView -> AppPreferences.PROBLEM_ADDITION
                    R.id.divisionCheckedTextView -> AppPreferences.PROBLEM_DIVISION
                    R.id.subtractionCheckedTextView -> AppPreferences.PROBLEM_SUBTRACTION
                    R.id.table9x9CheckedTextView -> AppPreferences.PROBLEM_TABLE_9X9
                    else -> null
                }?.value = view.isChecked

            } else {
                // At least one problem type must stay selected, so undo the toggle
                toast(R.string.select_at_least_one)
                view.isChecked = !view.isChecked
            }
        }
    }

    companion object {
        /**
         * Tag used for the Log.d call in onCreate.
         */
        private val TAG: String = SettingsActivity::class.java.simpleName
    }
}
