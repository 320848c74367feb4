/*
 * Checks the ranking screen against FirebaseFirestore's collections map and a per-day cache file
 * named after today's date. Before each test, the collections, Ranking's static queries and its
 * observer are cleared by reflection, and the day's file is deleted. launch() builds the screen
 * and then polls until the list has an adapter. Tests cover ordering and name masking, switching
 * between the trophy, game and game2 lists, writing and reading the cache, dropping a broken
 * cache, shared ranks for ties, leaving out zero values, and the cap of 100 ranked rows.
 */
package com.zentalor.brawlercollection.ui.ranking

import android.os.Looper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.Ranking
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.util.AppPreferences
import kotlinx.android.synthetic.main.activity_ranking.*
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RankingActivityTest {
    /**
     * Today's cache path: "ranking_" plus the date as yyyy_MM_dd, with a .txt extension, in the
     * app's files directory.
     */
    private val file = File(RuntimeEnvironment.getApplication().filesDir,
        "ranking_" + SimpleDateFormat("yyyy_MM_dd", Locale.US).format(System.currentTimeMillis()) + ".txt")

    private lateinit var controller: ActivityController<RankingActivity>

    @Before
    fun noMusicNoFile() {
        AppPreferences.USE_BGM.value = false
        clearServer()
        // Removes any cache from an earlier test, so the screen starts by asking the server.
        file.delete()
    }

    private fun clearServer() {
        (FirebaseFirestore::class.java.getDeclaredField("collections").apply { isAccessible = true }
            .get(FirebaseFirestore.getInstance()) as MutableMap<*, *>).clear()
        // Nulling these static fields drops any queries and observer kept from earlier screens, so
        // each launch sets up new ones.
        listOf("orderByTrophy", "orderByScore", "orderByScore2", "observer").forEach {
            Ranking::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }

    private fun launch(): RankingActivity {
        controller = Robolectric.buildActivity(RankingActivity::class.java).setup()
        val activity = controller.get()
        // Up to 200 rounds of idling plus a 10 ms real sleep, about 2 s in total, waiting for the
        // lists to arrive. If none arrive, it returns with a null adapter.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.listView.adapter != null) return activity
            Thread.sleep(10)
        }
        return activity
    }

    private fun row(activity: RankingActivity, position: Int): View =
        activity.listView.adapter.getView(position, null, activity.listView)

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * Maps each list item to its user id, whatever the adapter type. Any item that is neither a
     * trophy item nor a game item is cast to Game2RankingViewItem.
     */
    private fun ids(activity: RankingActivity) = (activity.listView.adapter as ArrayAdapter<*>).let { adapter ->
        (0 until adapter.count).map {
            when (val item = adapter.getItem(it)) {
                is TrophyRankingViewItem -> item.user.id
                is GameRankingViewItem -> item.user.id
                else -> (item as Game2RankingViewItem).user.id
            }
        }
    }

    /**
     * One cached entry: the id, an empty photoUrl, and one score field named by key.
     */
    private fun item(id: String, key: String, value: Int) = JSONObject(mapOf("id" to id, "photoUrl" to "", key to value))

    @Test
    fun rankingShowsServerListsAndCachesThemForTheDay() {
        User(uid = "u1", name = "Alice", trophy = 30, highScore = 521, highScore2 = 7).commit()
        User(uid = "u2", name = "Bob", trophy = 50, highScore = 0, highScore2 = 9).commit()
        // The current user sits between the other two by trophies: Bob 50, Mina 40, Alice 30.
        User.currentUser = User(uid = "me", name = "Mina", trophy = 40, highScore = 310).apply { commit() }

        val activity = launch()
        assertEquals(View.GONE, activity.loadingProgressBar.visibility)
        assertEquals(listOf("Bob", "Mina", "Alice"), ids(activity))
        val mine = row(activity, 1)
        assertEquals("#2", text(mine, R.id.rankingTextView))
        // Mina's name is shown as "Mi**".
        assertEquals("Mi**", text(mine, R.id.nameTextView))
        assertEquals("40", text(mine, R.id.trophyTextView))
        // Only the current user's row gets a background.
        assertNotNull(mine.background)
        assertNull(row(activity, 0).background)

        activity.gameImageView.performClick()
        assertTrue(activity.listView.adapter is GameRankingAdapter)
        // Bob has highScore 0, so he is left out of the game list.
        assertEquals(listOf("Alice", "Mina"), ids(activity))
        // 521 splits as 52 * 10 + 1, matching the score * 10 + difficulty ordinal stored by the
        // first game. The skull count shows 52, and the final 1 gives the normal icon.
        assertEquals("52", text(row(activity, 0), R.id.skullTextView))
        assertEquals(R.drawable.ic_difficulty_normal,
            shadowOf(row(activity, 0).findViewById<ImageView>(R.id.difficultyImageView).drawable).createdFromResId)
        activity.game2ImageView.performClick()
        assertTrue(activity.listView.adapter is Game2RankingAdapter)
        // Mina is left out, and Bob's 9 ranks above Alice's 7.
        assertEquals(listOf("Bob", "Alice"), ids(activity))
        activity.trophyImageView.performClick()
        assertTrue(activity.listView.adapter is TrophyRankingAdapter)

        // The file is written in the background (twice here: the stand-in answers at once, so both
        // the last answer and the end of query() deliver the lists).
        val saved = (1..200).firstNotNullOfOrNull {
            runCatching { JSONObject(file.readText()) }.getOrElse { Thread.sleep(10); null }
        }!!
        // Gives the second write time to finish before the arrays are counted.
        Thread.sleep(100)
        assertEquals(3, saved.getJSONArray("trophy").length())
        assertEquals(3, saved.getJSONArray("score").length())

        activity.finish()
        controller.pause()
        // Finishing and pausing the screen clears the static observer.
        assertNull(Ranking.observer)

        // The next start of the day reads the file, not the server.
        clearServer()
        // With the server emptied, these three names can only come from today's file.
        assertEquals(listOf("Bob", "Mina", "Alice"), ids(launch()))
    }

    @Test
    fun aPartlyWrittenCacheIsDroppedForTheServerLists() {
        User(uid = "u1", name = "Alice", trophy = 30).commit()
        User.currentUser = User(uid = "me", name = "Mina", trophy = 40).apply { commit() }
        // Truncated JSON that cannot be parsed. The screen must set it aside and load the server
        // lists.
        file.writeText("""{"trophy":[{"id":"Al""")
        assertEquals(listOf("Mina", "Alice"), ids(launch()))
    }

    @Test
    fun tiesShareARankZerosAreLeftOutAndOnlyTheTopHundredShow() {
        // Not committed, so the user enters the lists only through the screen itself. highScore 0
        // keeps them out of the game list.
        User.currentUser = User(name = "Me", trophy = 1, highScore = 0, highScore2 = 5)
        val trophy = JSONArray().apply {
            (1..102).forEach { put(item("t$it", "trophy", if (it <= 3) 500 else 300 - it)) }
            put(item("zero", "trophy", 0))
        }
        val score = JSONArray().apply {
            put(item("a", "score", 52)); put(item("b", "score", 52)); put(item("c", "score", 31)); put(item("d", "score", 0))
        }
        // The cached score2 for Me is 2, and the current user's 5 should be shown in its place.
        val score2 = JSONArray().apply { put(item("Me", "score2", 2)) }
        file.writeText(JSONObject().put("trophy", trophy).put("score", score).put("score2", score2).toString())

        val activity = launch()
        val trophies = ids(activity)
        // 100 ranks, then the current user with a rank past 100; the zero count is left out.
        assertEquals(101, trophies.size)
        assertEquals("Me", trophies.last())
        // Row 2 is t3, which ties with t1 and t2 at #1. Row 3 is t4 at #4, because the next rank
        // skips past the tied ones.
        assertEquals("#1", text(row(activity, 2), R.id.rankingTextView))
        assertEquals("#4", text(row(activity, 3), R.id.rankingTextView))
        // Row 100 is the current user. Their 1 trophy is below the hundred shown, so no rank
        // number is given.
        assertEquals("#--", text(row(activity, 100), R.id.rankingTextView))
        assertNotNull(row(activity, 100).background)

        activity.gameImageView.performClick()
        // d, with a score of 0, is left out.
        assertEquals(listOf("a", "b", "c"), ids(activity))
        assertEquals(listOf("#1", "#1", "#3"), (0..2).map { text(row(activity, it), R.id.rankingTextView) })
        // 52 ends in 2, which gives the hard icon.
        assertEquals(R.drawable.ic_difficulty_hard,
            shadowOf(row(activity, 0).findViewById<ImageView>(R.id.difficultyImageView).drawable).createdFromResId)

        // The stored own score is replaced by the current user's.
        activity.game2ImageView.performClick()
        assertEquals("5", text(row(activity, 0), R.id.skullTextView))
    }
}
