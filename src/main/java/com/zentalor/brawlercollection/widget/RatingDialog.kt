/*
 * Shows a full-screen rating prompt with three choices: later, no and yes. onCreate inflates and
 * wires the layout and plays a click sound. Every choice ends in dismiss, which applies showAsFull
 * to the activity again after the dialog closes. Only later writes a preference, and only yes
 * opens another screen, the app's store page.
 */
package com.zentalor.brawlercollection.widget

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.showAsFull
import com.zentalor.brawlercollection.manager.SoundManager
import com.zentalor.brawlercollection.util.AppPreferences

import kotlinx.android.synthetic.main.dialog_rating.view.*

class RatingDialog(private val activity: AppCompatActivity) : AlertDialog(activity), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and set as the content view in onCreate, not passed to setView.
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_rating, null, false)
        dialogView.laterTextView.setOnClickListener(this)
        dialogView.noTextView.setOnClickListener(this)
        dialogView.yesTextView.setOnClickListener(this)
        setContentView(dialogView)
        showAsFull(activity)

        SoundManager.playSound(R.raw.menu_click_05)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.laterTextView -> {
                // Later stores 10 in VOTE, while no leaves the preference unchanged.
                AppPreferences.VOTE.value = 10
            }
            R.id.noTextView -> {
                /*next time*/
            }
            R.id.yesTextView -> {
                context.apply {
                    // Built from the running package name, so the link points at this app's own
                    // listing.
                    val urlString = "https://play.google.com/store/apps/details?id=$packageName"
                    startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(urlString) })
                }
            }
        }
        // Runs for every choice, including yes after the store page has been started.
        dismiss()
    }

    override fun dismiss() {
        super.dismiss()
        // showAsFull runs both when the dialog is created and after it closes.
        showAsFull(activity)
    }

}
