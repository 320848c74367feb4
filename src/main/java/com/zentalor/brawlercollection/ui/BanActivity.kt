/*
 * Full-screen notice shown when LimitManager finds the daily budget used up. The message is filled
 * with the current user's name, or empty text when there is none, and the configured number of
 * minutes. The close button only finishes this screen.
 */
package com.zentalor.brawlercollection.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.kotlin.showAsFull
import com.zentalor.brawlercollection.util.AppPreferences

class BanActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ban)
        showAsFull()

        val messageView = findViewById<TextView>(R.id.messageTextView)
        val userName = User.currentUser?.name ?: ""
        val setTime = AppPreferences.SET_TIME.value as Int
        val message = getString(R.string.ban_message, userName, setTime)
        messageView.text = message

        findViewById<ImageView>(R.id.closeImageView).setOnClickListener { finish() }
    }
}
