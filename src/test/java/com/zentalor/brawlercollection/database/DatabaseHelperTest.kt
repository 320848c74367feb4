/*
 * Tests DatabaseHelper: inserts, updates, deletes and reset on the brawler table, the notices each
 * action sends to observers registered for it, and the order of a query with no sort given.
 */
package com.zentalor.brawlercollection.database

import android.content.ContentValues
import com.zentalor.brawlercollection.data.Brawler
import com.zentalor.brawlercollection.database.Databases.Companion.ACTION_DELETE
import com.zentalor.brawlercollection.database.Databases.Companion.ACTION_INSERT
import com.zentalor.brawlercollection.database.Databases.Companion.ACTION_RESET
import com.zentalor.brawlercollection.database.Databases.Companion.ACTION_UPDATE
import com.zentalor.brawlercollection.kotlin.getString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    private class Heard : DBObserver {
        /**
         * Synchronized because the test thread reads the list while the helper adds notices, which
         * waitFor expects to arrive later.
         */
        val actions: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override fun onDataChanged(action: String, target: String, values: ContentValues?) {
            actions.add("$action:$target:${values?.get("value1")}")
        }
    }

    /**
     * Polls every 10 ms for up to 2 seconds until count notices have arrived. It then waits 50 ms
     * more so extra ones can show up, and sorts the result because delivery order is not fixed.
     */
    private fun waitFor(heard: Heard, count: Int): List<String> {
        repeat(200) { if (heard.actions.size < count) Thread.sleep(10) }
        Thread.sleep(50)
        return heard.actions.sorted()
    }

    /**
     * Returns null when no row has that name.
     */
    private fun value1(name: String) = Databases.BRAWLER.query(selection = "name='$name'").use {
        if (it.moveToFirst()) it.getString("value1") else null
    }

    @Test
    fun brawlerRowsChangeByNameAndEachActionReachesItsObservers() {
        val insertsAndDeletes = Heard()
        val updates = Heard()
        DatabaseHelper.register("brawler", listOf(ACTION_INSERT, ACTION_DELETE), insertsAndDeletes)
        DatabaseHelper.register("brawler", listOf(ACTION_UPDATE, ACTION_RESET), updates)
        // This observer is also registered for another table. Only brawler update and reset
        // notices reach it.
        DatabaseHelper.register("other", listOf(ACTION_INSERT), updates)
        try {
            // The insert notice has an empty target and carries the inserted values, so it appears
            // as "insert::1".
            Databases.BRAWLER.insert(ContentValues().apply {
                put("name", "ZZ"); put("opened", 0L); put("value1", 1); put("value2", 0); put("value3", 0)
                put("value4", "0"); put("value5", "")
            })
            assertEquals(1, Databases.BRAWLER.update("ZZ", ContentValues().apply { put("value1", 2) }))
            assertEquals("2", value1("ZZ"))
            // Updating a missing name changes 0 rows but still sends "update:YY:3".
            assertEquals(0, Databases.BRAWLER.update("YY", ContentValues().apply { put("value1", 3) }))
            assertEquals(1, Databases.BRAWLER.delete("ZZ"))
            assertEquals(null, value1("ZZ"))

            // A delete notice has the name as its target and no values.
            assertEquals(listOf("delete:ZZ:null", "insert::1"), waitFor(insertsAndDeletes, 2))
            assertEquals(listOf("update:YY:3", "update:ZZ:2"), waitFor(updates, 2))

            // An unregistered observer hears nothing more.
            DatabaseHelper.unregister(insertsAndDeletes)
            Databases.BRAWLER.delete("SHELLY")
            // After unregistering, nothing more arrives. waitFor runs its full 2 seconds and the
            // list stays at 2.
            assertEquals(2, waitFor(insertsAndDeletes, 3).size)

            DatabaseHelper.resetDatabase(Databases.BRAWLER)
            assertEquals(0, Databases.BRAWLER.query().use { it.count })
            // After sorting, "reset::null" comes before both "update" entries because 'r' sorts
            // before 'u'.
            assertEquals("reset::null", waitFor(updates, 3)[0])
        } finally {
            // The registrations are removed even when an assertion fails, so they do not carry
            // over into other tests.
            DatabaseHelper.unregister(insertsAndDeletes)
            DatabaseHelper.unregister(updates)
        }
    }

    @Test
    fun queryWithoutOrderSortsByName() {
        val names = Databases.BRAWLER.query().use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString("name") else null }.toList()
        }
        // With no order given, the rows come back sorted by name.
        assertEquals(Brawler.values().map { it.name }.sorted(), names)
    }
}
