/*
 * Exercises JSONObjectParser on a small tree holding a brawlers array and a user object. Reads use
 * dotted paths in which number segments index arrays, and a missing path gives the default or
 * null. Edits (set, remove, changeKey, merge) are read back through the same paths. The second
 * test also moves the parser's cursor down with moveToChild and back with moveToParent, and builds
 * an array with putAndMove and put.
 */
package com.zentalor.brawlercollection.util

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JSONObjectParserTest {
    /**
     * Built fresh on each call, so every test starts from one brawler at index 0 and a user with a
     * name and a coin.
     */
    private fun parser() = JSONObjectParser(JSONObject("""{"brawlers":[{"name":"SHELLY","power":2}],"user":{"name":"A","coin":1}}"""))

    @Test
    fun pathsReachIntoObjectsAndArraysAndMissingOnesGiveTheDefault() {
        val parser = parser()
        assertEquals(2, parser.get<Int>("brawlers.0.power"))
        assertEquals("A", parser.get<String>("user.name"))
        assertNull(parser.get<Any>("user.trophy"))
        assertNull(parser.get<Any>("brawlers.3.power"))
        // The default is used only for a missing path; an existing value wins over it, as coin 1
        // shows.
        assertEquals(7, parser.get<Int>("user.trophy", 7))
        assertEquals(1, parser.get<Int>("user.coin", 7))
        assertEquals(1, parser.getJSONArrayCount("brawlers"))
        assertEquals(0, parser.getJSONArrayCount("user"))
        assertEquals(emptyList<Any>(), parser.getJSONArrayList<Any>("missing"))
        assertNull(JSONObjectParser(null).get<Any>("x"))
    }

    @Test
    fun setPutMoveMergeChangeKeyAndRemoveEditTheTree() {
        val parser = parser()
        // set returns the parser, so calls chain; a key that is not a number under an array
        // appends, which makes BO index 1.
        parser.set("user.trophy", 5).set("brawlers.x", JSONObject().put("name", "BO"))
        assertEquals(5, parser.get<Int>("user.trophy"))
        assertEquals("BO", parser.get<String>("brawlers.1.name"))

        parser.changeKey("user", "player")
        assertFalse(parser.hasKey("user"))
        assertEquals("A", parser.get<String>("player.name"))

        // Removing index 0 shifts the later element down, so BO becomes index 0.
        parser.remove("brawlers.0")
        assertEquals("BO", parser.get<String>("brawlers.0.name"))

        // A path through a missing key neither writes nor removes at the level above it.
        parser.set("missing.coin", 9).remove("missing.player")
        assertNull(parser.get<Any>("coin"))
        assertEquals("A", parser.get<String>("player.name"))

        // A merged key replaces the whole value.
        parser.merge(JSONObject("""{"coin":3,"player":{"x":1}}"""))
        assertEquals(3, parser.get<Int>("coin"))
        assertNull(parser.get<Any>("player.name"))

        // moveToChild takes a key or an array index, and newParser reads from where the cursor
        // stands.
        parser.moveToChild("brawlers").moveToChild(0)
        assertTrue(parser.hasKey("name"))
        assertEquals("BO", parser.newParser().get<String>("name"))
        parser.moveToParent().moveToParent()
        assertTrue(parser.hasKey("coin"))

        // putAndMove leaves the cursor on the new array, so the unnamed puts append to it and
        // toString prints only that array.
        parser.putAndMove("list", JSONArray()).put(data = 1).put(data = 2)
        assertEquals("[1,2]", parser.toString())
        assertEquals(listOf(1, 2), parser.moveToParent().getJSONArrayList<Int>("list"))
    }
}
