/*
 * Loads three leaderboards from the Firestore collections trophy, score and score2, each the top
 * 110 entries by its own field, caches each list in this singleton, and hands all three lists to
 * one observer callback. query starts a fetch only for lists that are still null. Each fetch
 * completion, and each assignment of the observer, calls notifyDataSet, so the callback fires only
 * once all three lists and an observer exist, in whatever order they arrive. A failed fetch leaves
 * its list null, so a later query fetches it again.
 */
package com.zentalor.brawlercollection.data

import android.util.Log

import com.google.firebase.database.IgnoreExtraProperties
import com.google.firebase.firestore.FirebaseFirestore

/**
 * This is used to load ranking data from cloud-firestore and pass it to the observer
 **/

object Ranking {

    /**
     * Firestore's toObject fills these classes through a no-argument constructor, which the
     * default values provide.
     */
    @IgnoreExtraProperties
    data class Trophy(
        var id: String = "",
        var photoUrl: String = "",
        var trophy: Int = 0
    )
    @IgnoreExtraProperties
    data class Score(
        var id: String = "",
        var photoUrl: String = "",
        var score: Int = 0
    )
    @IgnoreExtraProperties
    data class Score2(
        var id: String = "",
        var photoUrl: String = "",
        var score2: Int = 0
    )

    private val TAG = Ranking::class.java.simpleName
    private var orderByTrophy : MutableList<Trophy>? = null
    private var orderByScore : MutableList<Score>? = null
    private var orderByScore2 : MutableList<Score2>? = null

    /**
     * The setter calls notifyDataSet so that an observer registered after loading still receives
     * the cached lists at once.
     */
    var observer : ((MutableList<Trophy>, MutableList<Score>, MutableList<Score2>) -> Unit)? = null
        set(value) {
            field = value
            notifyDataSet()
        }

    fun query() {

        // An ascending orderBy with limitToLast(110) keeps the 110 highest values, lowest first;
        // with 500 documents it returns ranks 391 to 500.
        if (orderByTrophy == null) {
            FirebaseFirestore.getInstance().collection("trophy")
                .orderBy("trophy")
                .limitToLast(110)
                .get()
                .addOnCompleteListener { task ->

                    if (task.isSuccessful) {
                        val documents = task.result?.documents
                        // Documents whose toObject gives null are dropped, so a list can hold
                        // fewer than 110 entries. An empty list still counts as loaded.
                        orderByTrophy = if (task.result==null || documents==null) {
                            null
                        } else {
                            documents
                                .map { it.toObject(Trophy::class.java) }
                                .filterNotNull()
                                .toMutableList()
                        }
                    }
                    notifyDataSet()
                }
        }

        if (orderByScore == null) {

            FirebaseFirestore.getInstance().collection("score")
                .orderBy("score")
                .limitToLast(110)
                .get()
                .addOnCompleteListener { task ->

                    if (task.isSuccessful) {
                        val documents = task.result?.documents
                        orderByScore =
                            if (task.result==null || documents==null) { null }
                            else { documents.map { it.toObject(Score::class.java) }.filterNotNull().toMutableList() }
                    }
                    notifyDataSet()
                }
        }

        if (orderByScore2 == null) {

            FirebaseFirestore.getInstance().collection("score2")
                .orderBy("score2")
                .limitToLast(110)
                .get()
                .addOnCompleteListener { task ->

                    if (task.isSuccessful) {
                        val documents = task.result?.documents
                        orderByScore2 =
                            if (task.result==null || documents==null) { null }
                            else { documents.map { it.toObject(Score2::class.java) }.filterNotNull().toMutableList() }
                    }
                    notifyDataSet()
                }
        }

        // When all three lists are already cached, no fetch starts, and only this call reaches the
        // observer.
        notifyDataSet()
    }

    private fun notifyDataSet() {

        Log.i(TAG, "orderByTrophy = ${orderByTrophy?.size}, orderByScore = ${orderByScore?.size}, orderByScore2 = ${orderByScore2?.size}")

        // Copying the fields into locals lets the null checks below smart-cast the mutable
        // properties.
        val trophy = orderByTrophy
        val score = orderByScore
        val score2 = orderByScore2
        val listener = observer

        if (trophy!=null && score!=null && score2!=null && listener!=null) {
            listener(trophy, score, score2)
        }
    }
}
