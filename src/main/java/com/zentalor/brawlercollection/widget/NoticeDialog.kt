/*
 * Shows a one-button message by reusing the dialog_confirm layout. Only the message is filled in,
 * and there is no result callback.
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

class NoticeDialog(
    private val activity: AppCompatActivity,
    private val message: String
) : AlertDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Icon and title are not set here, so they keep whatever dialog_confirm defines.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null, false)

        view.apply {
            findViewById<TextView>(R.id.messageTextView).text = message
            findViewById<ImageView>(R.id.okImageView).setOnClickListener { dismiss() }
            // GONE, unlike INVISIBLE, also frees the close button's space, which leaves OK as the
            // only control.
            findViewById<ImageView>(R.id.closeImageView).visibility = View.GONE
        }

        setContentView(view)
        showAsFull(activity)
        SoundManager.playSound(R.raw.menu_click_05)
    }

    /**
     * Calls showAsFull(activity) again after the dialog closes, as onCreate did.
     */
    override fun dismiss() {
        super.dismiss()
        showAsFull(activity)
    }
}
