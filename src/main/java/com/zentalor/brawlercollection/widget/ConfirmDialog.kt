/*
 * Shows a yes/no prompt built from dialog_confirm with a caller-supplied icon, title and message,
 * and reports the choice through listener. The views are filled and wired in onCreate, so iconRes
 * must be assigned before the dialog is first shown.
 */
package com.zentalor.brawlercollection.widget

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.showAsFull
import com.zentalor.brawlercollection.manager.SoundManager

class ConfirmDialog(
    private val activity: AppCompatActivity,
    private val title: String,
    private val message: String,
    private val listener: (Boolean) -> Unit
) : AlertDialog(activity), View.OnClickListener {
    var iconRes: Int = R.drawable.chat_icon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null, false)

        with(view) {
            findViewById<ImageView>(R.id.iconImageView).setImageResource(iconRes)
            findViewById<TextView>(R.id.titleTextView).text = title
            findViewById<TextView>(R.id.messageTextView).text = message
            // Both buttons share onClick, which tells them apart by comparing the clicked view
            // with okImageView.
            findViewById<ImageView>(R.id.okImageView).setOnClickListener(this@ConfirmDialog)
            findViewById<ImageView>(R.id.closeImageView).setOnClickListener(this@ConfirmDialog)
        }

        setContentView(view)
        showAsFull(activity)
        SoundManager.playSound(R.raw.menu_click_05)
    }

    override fun onClick(view: View?) {
        // listener runs before dismiss: it gets true for okImageView and false for closeImageView.
        listener(view == findViewById<ImageView>(R.id.okImageView))
        dismiss()
    }

    override fun dismiss() {
        // showAsFull(activity) is called again once the dialog has closed, as it was in onCreate.
        super.dismiss()
        showAsFull(activity)
    }
}
