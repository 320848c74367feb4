/*
 * Tests User.commit on both paths. With a uid, the user record and three ranking entries are
 * written to the server. Without one, the user is kept as JSON in LOCAL_USER and nothing reaches
 * the server. Each test starts with an empty realtime database.
 */
package com.zentalor.brawlercollection.data

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.zentalor.brawlercollection.database.FirebaseDatabaseHelper
import com.zentalor.brawlercollection.util.AppPreferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserTest {
    @Before
    fun clearServer() {
        // Clears the whole realtime database so no user or ranking from another test remains.
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    /**
     * Orders by the field named like the collection and keeps the last 110 entries. It reads the
     * task's result right away, so the query must already be complete when get() returns here.
     */
    private inline fun <reified T> ranking(collection: String): List<T> =
        FirebaseFirestore.getInstance().collection(collection).orderBy(collection).limitToLast(110).get()
            .result!!.documents.map { it.toObject(T::class.java)!! }

    @Test
    fun commitWithUidWritesTheUserAndItsThreeRankingEntries() {
        val user = User(uid = "u1", name = "Alice", photoUrl = "p", trophy = 3, coin = 4, highScore = 52, highScore2 = 7, reward = 2)
        // The ranking entries are found by name below, through their id field.
        user.commit()

        var stored: User? = null
        FirebaseDatabaseHelper.USERS.get<User>("u1") { stored = it }
        assertEquals(user, stored)
        assertEquals(Ranking.Trophy("Alice", "p", 3), ranking<Ranking.Trophy>("trophy").single { it.id == "Alice" })
        assertEquals(Ranking.Score("Alice", "p", 52), ranking<Ranking.Score>("score").single { it.id == "Alice" })
        assertEquals(Ranking.Score2("Alice", "p", 7), ranking<Ranking.Score2>("score2").single { it.id == "Alice" })
        // A user with a uid leaves the local copy empty.
        assertEquals("", AppPreferences.LOCAL_USER.value)
    }

    @Test
    fun commitWithoutUidKeepsTheUserLocallyWithoutUidAndReward() {
        // Without a uid, the user is stored only locally.
        User(name = "User", trophy = 2, coin = 5, status = "01", lastUpdate = 9L, highScore = 30, highScore2 = 4, payed = true, reward = 6).commit()

        val json = JSONObject(AppPreferences.LOCAL_USER.value as String)
        // The local JSON has no uid or reward and gains a version key.
        assertEquals(listOf("coin", "highScore", "highScore2", "lastUpdate", "name", "payed", "photoUrl", "status", "trophy", "version"),
            json.keys().asSequence().sorted().toList())
        assertEquals(2, json.getInt("trophy"))
        assertEquals(5, json.getInt("coin"))
        assertEquals("01", json.getString("status"))
        assertEquals(9L, json.getLong("lastUpdate"))
        assertEquals(30, json.getInt("highScore"))
        assertEquals(4, json.getInt("highScore2"))
        assertFalse(json.has("uid"))
        var server: Any? = null
        FirebaseDatabase.getInstance().getReference("users").addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { server = snapshot.getValue(Any::class.java) }
            override fun onCancelled(error: DatabaseError) {}
        })
        // The users path on the server stays empty.
        assertNull(server)
    }
}
