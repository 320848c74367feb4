/*
 * Each test starts from the state Application.onCreate leaves on a first launch: default
 * preferences set, DB_INIT true, and one brawler row per enum entry.
 */
package com.zentalor.brawlercollection

import com.zentalor.brawlercollection.data.Brawler
import com.zentalor.brawlercollection.database.Databases
import com.zentalor.brawlercollection.kotlin.getString
import com.zentalor.brawlercollection.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrawlerCollectionApplicationTest {
    /**
     * Reads the name column of every row in query order.
     */
    private fun names() = Databases.BRAWLER.query().use { cursor ->
        generateSequence { if (cursor.moveToNext()) cursor.getString("name") else null }.toList()
    }

    @Test
    fun firstLaunchSetsDefaultsAndSeedsOneRowPerBrawler() {
        assertEquals(true, AppPreferences.USE_BGM.value)
        assertEquals(20, AppPreferences.SET_TIME.value)
        assertEquals("arithmetic", AppPreferences.PROBLEM.value)
        assertEquals(true, AppPreferences.DB_INIT.value)
        assertEquals(Brawler.values().map { it.name }.sorted(), names().sorted())
        assertEquals("0", Brawler.SHELLY.skins)
    }

    @Test
    fun seedRunsOnceAndAMissingEntryGetsItsRowLater() {
        // A row missing from the table stands for a Brawler entry added after the first seed.
        Databases.BRAWLER.delete(Brawler.CORDELIUS.name)
        // Running onCreate again does not seed a second time, since the count still equals the
        // enum size. The one missing row is added back.
        RuntimeEnvironment.getApplication().onCreate()

        val names = names()
        assertEquals(Brawler.values().size, names.size)
        assertTrue(names.contains(Brawler.CORDELIUS.name))
    }
}
