/*
 * Asks for a difficulty before a game and passes the checked radio button's view id to listener
 * when OK is tapped.
 */
package com.zentalor.brawlercollection.widget

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.showAsFull

class GameStartDialog(
    private val activity: AppCompatActivity,
    private val listener: (Int) -> Unit
) : AlertDialog(activity) {
    /**
     * This is assigned in onCreate, and the OK handler reads it at click time, so it reflects the
     * latest selection.
     */
    private lateinit var difficultyRadioGroup: RadioGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog is non-cancelable, so OK is the only way it closes itself.
        setCancelable(false)

        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_game_start, null, false)
        difficultyRadioGroup = view.findViewById(R.id.difficultyRadioGroup)

        view.findViewById<ImageView>(R.id.okImageView).setOnClickListener {
            // RadioGroup reports -1 when no button is checked, so listener may get -1 as well as
            // the layout's button ids.
            listener(difficultyRadioGroup.checkedRadioButtonId)
            dismiss()
        }

        setContentView(view)
        showAsFull(activity)
    }

    override fun dismiss() {
        super.dismiss()
        showAsFull(activity)
    }
}
