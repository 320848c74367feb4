/*
 * Checks that FirebaseDatabaseHelper stores values under the entry's lowercase path, and that get
 * calls back with null for a missing key.
 */
package com.zentalor.brawlercollection.database

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseDatabaseHelperTest {
    @Test
    fun setStoresUnderTheLowercasePathAndGetAnswersNullForAMissingKey() {
        FirebaseDatabase.getInstance().reference.setValue(null)
        // REWARDS writes to the path rewards/u1.
        FirebaseDatabaseHelper.REWARDS.set("u1", 3)

        var got: Int? = null
        FirebaseDatabaseHelper.REWARDS.get<Int>("u1") { got = it }
        assertEquals(3, got)
        var raw: Long? = null
        FirebaseDatabase.getInstance().getReference("rewards/u1").addListenerForSingleValueEvent(object :
            ValueEventListener {
            // The database returns a stored whole number as a Long, so the raw read gives 3L.
            override fun onDataChange(snapshot: DataSnapshot) { raw = snapshot.getValue(Long::class.java) }
            override fun onCancelled(error: DatabaseError) {}
        })
        assertEquals(3L, raw)

        var called = false
        // The callback runs before get returns, and it receives null for a key that was never
        // written.
        FirebaseDatabaseHelper.USERS.get<Int>("u1") { called = true; assertNull(it) }
        assertTrue(called)
    }
}
