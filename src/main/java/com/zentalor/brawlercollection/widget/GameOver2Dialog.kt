/*
 * Builds the end-of-game panel from dialog_game_over_2. It picks the icon, text and sound from
 * isCompleted and from how score compares with highScore, then reports which button was tapped.
 * onCreate fills and rotates the view and makes the dialog non-cancelable, so OK and close are its
 * only exits, and each calls listener before dismissing.
 */
package com.zentalor.brawlercollection.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.showAsFull
import com.zentalor.brawlercollection.manager.SoundManager

class GameOver2Dialog(
    private val activity: AppCompatActivity,
    private val isCompleted: Boolean = true,
    private val score: Int,
    private val highScore: Int,
    private val listener: (Boolean) -> Unit
) : AlertDialog(activity), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_game_over_2, null, false)

        // A completed game always gets the trophy, the congratulations title and the win sound,
        // and only the message depends on the score.
        if (isCompleted) {
            view.apply {
                findViewById<ImageView>(R.id.iconImageView).setImageResource(R.drawable.icon_trophy)
                findViewById<TextView>(R.id.titleTextView).text =
                    this@GameOver2Dialog.context.getString(R.string.congratulations)
                SoundManager.playSound(R.raw.game_won_01)
                // Only a strictly greater score counts as a new best. Score 120 with highScore 120
                // uses R.string.score with both values, while 121 uses R.string.high_score with
                // 121 alone.
                findViewById<TextView>(R.id.messageTextView).text = if (score > highScore) {
                    this@GameOver2Dialog.context.getString(R.string.high_score, score)
                } else {
                    this@GameOver2Dialog.context.getString(R.string.score, score, highScore)
                }
            }
        } else {
            // When the game is not completed the title keeps the layout's text, and the same rule
            // picks either the trophy and win sound or the die icon and loss sound.
            if (score > highScore) {
                view.apply {
                    findViewById<ImageView>(R.id.iconImageView).setImageResource(R.drawable.icon_trophy)
                    findViewById<TextView>(R.id.messageTextView).text =
                        this@GameOver2Dialog.context.getString(R.string.high_score, score)
                    SoundManager.playSound(R.raw.game_won_01)
                }
            } else {
                view.apply {
                    findViewById<ImageView>(R.id.iconImageView).setImageResource(R.drawable.die)
                    findViewById<TextView>(R.id.messageTextView).text =
                        this@GameOver2Dialog.context.getString(R.string.score, score, highScore)
                    SoundManager.playSound(R.raw.game_lost_01)
                }
            }
        }

        view.apply {
            findViewById<ImageView>(R.id.okImageView).setOnClickListener(this@GameOver2Dialog)
            findViewById<ImageView>(R.id.closeImageView).setOnClickListener(this@GameOver2Dialog)

            // Rotates the whole inflated root by 90 degrees before it becomes the content view.
            rotation = 90f
        }

        setContentView(view)
        setCancelable(false)
        showAsFull(activity)
    }

    override fun onClick(view: View?) {
        listener(view == findViewById<ImageView>(R.id.okImageView))
        dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        showAsFull(activity)
    }
}
