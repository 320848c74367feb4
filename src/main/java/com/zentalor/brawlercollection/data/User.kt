/*
 * Holds a player's profile and saves it either remotely or locally. commit chooses the destination
 * by uid. With a uid, it writes the whole object under users/<uid> in the Realtime Database, and
 * writes the name, the photo and one score into each of three Firestore collections keyed by uid.
 * Without a uid, it serializes the fields to JSON and stores the string in
 * AppPreferences.LOCAL_USER. currentUser is a shared holder for the active user.
 */
package com.zentalor.brawlercollection.data

import android.util.Log
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.IgnoreExtraProperties
import com.google.firebase.firestore.FirebaseFirestore
import com.zentalor.brawlercollection.util.AppPreferences
import com.zentalor.brawlercollection.util.JSONObjectParser
import org.json.JSONObject

/**
 * Every parameter has a default, which gives the class the no-argument constructor that Firebase
 * mapping needs. The annotation makes stored properties that this class lacks get ignored. The
 * default status has one '0' character per Brawler value.
 */
@IgnoreExtraProperties
data class User(
    var uid: String = "",
    var name: String = "",
    var photoUrl: String = "",
    var trophy: Int = 0,
    var coin: Int = 0,
    var status: String = "0".repeat(Brawler.values().size),
    var lastUpdate: Long = System.currentTimeMillis(),
    var version: String = "2.13.1",
    var highScore: Int = 0,
    var highScore2: Int = 0,
    var payed: Boolean = false,
    var reward: Int = 0
) {
    fun commit() {
        // An empty uid, which is the default, sends the data to local storage instead.
        if (uid.isNotEmpty()) {
            FirebaseDatabase.getInstance().reference.child("users/$uid").setValue(this)
            // Each write uses uid as the document id, so repeated commits overwrite the same
            // documents. None of these asynchronous writes is awaited.
            FirebaseFirestore.getInstance().collection("trophy").document(uid)
                .set(hashMapOf("id" to name, "photoUrl" to photoUrl, "trophy" to trophy))
            FirebaseFirestore.getInstance().collection("score").document(uid)
                .set(hashMapOf("id" to name, "photoUrl" to photoUrl, "score" to highScore))
            FirebaseFirestore.getInstance().collection("score2").document(uid)
                .set(hashMapOf("id" to name, "photoUrl" to photoUrl, "score2" to highScore2))
        } else {
            Log.e(TAG, "UID is empty!!")
            // The local copy holds every field except uid and reward.
            with(JSONObjectParser(JSONObject())) {
                set("name", name)
                set("photoUrl", photoUrl)
                set("trophy", trophy)
                set("coin", coin)
                set("status", status)
                set("lastUpdate", lastUpdate)
                set("version", version)
                set("highScore", highScore)
                set("highScore2", highScore2)
                set("payed", payed)

                // Replaces any earlier local copy with the parser's string form.
                AppPreferences.LOCAL_USER.value = toString()
            }
        }
    }

    companion object {
        private val TAG = User::class.java.simpleName

        /**
         * Null until something assigns it.
         */
        var currentUser: User? = null
    }
}
