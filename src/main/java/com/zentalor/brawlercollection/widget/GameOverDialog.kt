/*
 * Shows the game-over result from dialog_game_over. A new best score gets the trophy, the
 * high_score text and the win sound, and any other score gets the die icon, the score text and the
 * loss sound. The dialog cannot be cancelled, so OK and close are the only exits, and both call
 * listener before dismissing.
 */
package com.zentalor.brawlercollection.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import android.app.AlertDialog
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.showAsFull
import com.zentalor.brawlercollection.manager.SoundManager

class GameOverDialog(
    private val activity: AppCompatActivity,
    private val score: Int,
    private val highScore: Int,
    private val listener: (Boolean) -> Unit
) : AlertDialog(activity), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_game_over, null, false)

        // A tie is not a new best: score 50 with highScore 50 takes the else branch and shows both
        // numbers.
        if (score > highScore) {
            view.apply {
                findViewById<ImageView>(R.id.iconImageView).setImageResource(R.drawable.icon_trophy)
                findViewById<TextView>(R.id.messageTextView).text =
                    this@GameOverDialog.context.getString(R.string.high_score, score)
                SoundManager.playSound(R.raw.game_won_01)
            }
        } else {
            view.apply {
                findViewById<ImageView>(R.id.iconImageView).setImageResource(R.drawable.die)
                findViewById<TextView>(R.id.messageTextView).text =
                    this@GameOverDialog.context.getString(R.string.score, score, highScore)
                SoundManager.playSound(R.raw.game_lost_01)
            }
        }

        view.apply {
            findViewById<ImageView>(R.id.okImageView).setOnClickListener(this@GameOverDialog)
            findViewById<ImageView>(R.id.closeImageView).setOnClickListener(this@GameOverDialog)
        }

        setContentView(view)
        // With cancel disabled, the back key and outside taps leave the dialog open, so the result
        // reaches listener through onClick.
        setCancelable(false)
        showAsFull(activity)
    }

    override fun onClick(view: View?) {
        // The value is true only when the tapped view is okImageView.
        listener(view == findViewById<ImageView>(R.id.okImageView))
        dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        showAsFull(activity)
    }
}
