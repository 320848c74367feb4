/*
 * Shows three leaderboards, for trophies and for two game scores, each taken from a per-day cache
 * file or from Ranking.query(). initRanking picks the source. If today's file exists, loadFile
 * parses it on an IO coroutine. Otherwise saveToFile is registered as Ranking's observer, so the
 * query result both builds the views and is written to the file. Both paths end in initView, which
 * merges the current user's own values into the lists, ranks each list into its adapter and shows
 * the trophy list first. onClick swaps the list between the three adapters, and onPause drops the
 * adapters and the observer once the activity is finishing.
 */
package com.zentalor.brawlercollection.ui.ranking

import android.os.Bundle
import android.util.Log
import android.view.View
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.Ranking
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.kotlin.second
import com.zentalor.brawlercollection.ui.BaseActivity
import com.zentalor.brawlercollection.util.JSONObjectParser
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_ranking.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RankingActivity : BaseActivity() {
    companion object {
        private val TAG = RankingActivity::class.java.simpleName
        /**
         * Highest zero-based rank that is listed for every user; lower ranks appear only for the
         * current user. Because ties share a rank, more than 100 rows can still pass this limit.
         */
        private const val MAX_RANKING = 100
    }

    /**
     * Built in initView and released in onPause. They stay null until one of the data paths
     * finishes, so tapping a tab before then sets a null adapter and skips the scroll.
     */
    private var trophyRankingAdapter: TrophyRankingAdapter? = null
    private var gameRankingAdapter: GameRankingAdapter? = null
    private var game2RankingAdapter: Game2RankingAdapter? = null

    // Ranking cache, one file per day
    private val rankingFile by lazy {
        // The date is taken at first use, so a session crossing midnight keeps using the earlier
        // day's file. Locale.US keeps the digits of the name fixed.
        File(filesDir, "ranking_" + SimpleDateFormat("yyyy_MM_dd", Locale.US).format(System.currentTimeMillis()) + ".txt")
    }

    override val bgmId: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking)
        backImageView.setOnClickListener {
            finish()
        }
        initRanking()
    }

    private fun initRanking() {
        // The retry in loadFile comes back here after deleting a bad file, so the second pass
        // takes the query branch.
        if (rankingFile.exists()) {
            Log.d(TAG, "Ranking file exist")
            loadFile()
        } else {
            Log.d(TAG, "Query ranking from Firebase")
            // The observer must be set before query() so the result reaches saveToFile; onPause
            // clears it again.
            Ranking.observer = ::saveToFile
            Ranking.query()
        }
    }

    private fun loadFile() {
        GlobalScope.launch(Dispatchers.IO) {
            // The whole cache file is read and parsed on the IO dispatcher. A missing key gives an
            // empty list, and missing fields fall back to an empty string or zero. A partly written
            // file is deleted and the lists are asked from the server again.
            val json = try {
                JSONObjectParser(JSONObject(rankingFile.readText()))
            } catch (e: JSONException) {
                rankingFile.delete()
                runOnUiThread { initRanking() }
                return@launch
            }
            // Each of the three keys is read the same way: the array becomes a list of objects,
            // each object becomes an entry, and the result is made mutable because initView may
            // append the current user.
            val trophy = json.get<JSONArray>("trophy")?.let {
                JSONObjectParser.list(it)
            }?.map { trophyObj ->
                JSONObjectParser(trophyObj).let {
                    Ranking.Trophy(
                            id = it.get("id") ?: "",
                            photoUrl = it.get("photoUrl") ?: "",
                            trophy = it.get("trophy") ?: 0
                    )
                }
            }?.toMutableList() ?: mutableListOf()
            val score = json.get<JSONArray>("score")?.let {
                JSONObjectParser.list(it)
            }?.map { scoreObj ->
                JSONObjectParser(scoreObj).let {
                    Ranking.Score(
                            id = it.get("id") ?: "",
                            photoUrl = it.get("photoUrl") ?: "",
                            score = it.get("score") ?: 0
                    )
                }
            }?.toMutableList() ?: mutableListOf()
            val score2 = json.get<JSONArray>("score2")?.let {
                JSONObjectParser.list(it)
            }?.map { scoreObj ->
                JSONObjectParser(scoreObj).let {
                    Ranking.Score2(
                            id = it.get("id") ?: "",
                            photoUrl = it.get("photoUrl") ?: "",
                            score2 = it.get("score2") ?: 0
                    )
                }
            }?.toMutableList() ?: mutableListOf()
            // Views are touched only on the main thread, so the parsed lists are handed over
            // through runOnUiThread.
            runOnUiThread {
                initView(trophy, score, score2)
            }
        }
    }

    /**
     * Takes mutable lists because the current user's entries are updated or appended before
     * ranking, so the local values take part in the order.
     */
    private fun initView(trophy: MutableList<Ranking.Trophy>, score: MutableList<Ranking.Score>, score2: MutableList<Ranking.Score2>) {
        Log.d(TAG, "initialize views")

        // Update or add the current user's own entries
        User.currentUser?.let { cu ->
            trophy.find { it.id == cu.name }?.let {
                it.trophy = cu.trophy
            } ?: trophy.add(Ranking.Trophy(
                    id = cu.name,
                    photoUrl = cu.photoUrl,
                    trophy = cu.trophy
            ))
            score.find { it.id == cu.name }?.let {
                it.score = cu.highScore
            } ?: score.add(Ranking.Score(
                    id = cu.name,
                    photoUrl = cu.photoUrl,
                    score = cu.highScore
            ))
            score2.find { it.id == cu.name }?.let {
                it.score2 = cu.highScore2
            } ?: score2.add(Ranking.Score2(
                    id = cu.name,
                    photoUrl = cu.photoUrl,
                    score2 = cu.highScore2
            ))
        }
        searchTrophyRanking(trophy)
        searchGameRanking(score)
        searchGame2Ranking(score2)

        // The loading overlay stays up until every adapter has been built.
        loadingBGView.visibility = View.GONE
        loadingProgressBar.visibility = View.GONE

        // The trophy list is shown first and scrolled to the user's row.
        listView.adapter = trophyRankingAdapter
        scrollList(trophyRankingAdapter?.myPosition)
    }

    override fun onPause() {
        super.onPause()
        // Cleanup runs only when finishing, not on every pause, because the adapters are still
        // needed when the activity comes back. Clearing the observer stops Ranking from calling
        // saveToFile on a finished activity.
        if (isFinishing) {
            trophyRankingAdapter?.release()
            trophyRankingAdapter = null
            gameRankingAdapter?.release()
            gameRankingAdapter = null
            game2RankingAdapter?.release()
            game2RankingAdapter = null
            Ranking.observer = null
        }
    }

    // Equal trophy counts share a rank; the current user is always listed
    private fun searchTrophyRanking(users: MutableList<Ranking.Trophy>) {
        Log.i(TAG, "Total users are " + users.size)
        if (users.size > 1) {
            // Subtracting from Int.MAX_VALUE gives a descending order for non-negative counts.
            // sortBy is stable, so equal counts keep their input order.
            users.sortBy { Int.MAX_VALUE - it.trophy }
        }
        var last = 0
        var lastRank = 0
        // A rank is the zero-based index of the first entry with that value: trophies 50, 50, 40
        // give ranks 0, 0, 2.
        trophyRankingAdapter = TrophyRankingAdapter(this@RankingActivity, users.mapIndexedNotNull { index, user ->
            if (last != user.trophy) {
                lastRank = index
            }
            last = user.trophy
            // Other users need a rank under MAX_RANKING and more than zero trophies. The current
            // user is kept regardless, with their real rank.
            if (user.id == User.currentUser?.name || lastRank < MAX_RANKING && last > 0) TrophyRankingViewItem(user, lastRank) else null
        })
    }

    // Equal scores share a rank; zero scores are left out
    private fun searchGameRanking(users: MutableList<Ranking.Score>) {
        Log.i(TAG, "Total users are " + users.size)
        if (users.size > 1) {
            users.sortBy { Int.MAX_VALUE - it.score }
        }
        var last = 0
        var lastRank = 0
        gameRankingAdapter = GameRankingAdapter(this@RankingActivity, users.mapIndexedNotNull { index, user ->
            if (user.score != 0) {
                if (last != user.score) {
                    lastRank = index
                }
                last = user.score
            }
            // Even the current user is dropped with a zero score. For example, scores 90, 90, 70,
            // 0 give ranks 0, 0, 2 and three rows.
            if (user.id == User.currentUser?.name || lastRank < MAX_RANKING) {
                if (user.score != 0) {
                    GameRankingViewItem(user, lastRank)
                } else null
            } else null
        })
    }

    // Equal scores share a rank; zero scores are left out
    private fun searchGame2Ranking(users: MutableList<Ranking.Score2>) {
        Log.i(TAG, "Total users are " + users.size)
        if (users.size > 1) {
            users.sortBy { Int.MAX_VALUE - it.score2 }
        }
        var last = 0
        var lastRank = 0
        game2RankingAdapter = Game2RankingAdapter(this@RankingActivity, users.mapIndexedNotNull { index, user ->
            if (user.score2 != 0) {
                if (last != user.score2) {
                    lastRank = index
                }
                last = user.score2
            }
            if (user.id == User.currentUser?.name || lastRank < MAX_RANKING) {
                if (user.score2 != 0) {
                    Game2RankingViewItem(user, lastRank)
                } else null
            } else null
        })
    }

    fun onClick(view: View) {
        // The selected tab gets the solid background and the other two get the stroke one. The
        // list then takes that tab's adapter and scrolls to the user's row in it.
        when (view.id) {
            R.id.trophyImageView -> {
                trophyImageView.setBackgroundResource(R.drawable.bg_round_solid_rectangle)
                gameImageView.setBackgroundResource(R.drawable.bg_round_stroke_rectangle)
                game2ImageView.setBackgroundResource(R.drawable.bg_round_stroke_rectangle)
                listView.adapter = trophyRankingAdapter

                scrollList(trophyRankingAdapter?.myPosition)
            }
            R.id.gameImageView -> {
                trophyImageView.setBackgroundResource(R.drawable.bg_round_stroke_rectangle)
                gameImageView.setBackgroundResource(R.drawable.bg_round_solid_rectangle)
                game2ImageView.setBackgroundResource(R.drawable.bg_round_stroke_rectangle)
                listView.adapter = gameRankingAdapter

                scrollList(gameRankingAdapter?.myPosition)
            }
            R.id.game2ImageView -> {
                trophyImageView.setBackgroundResource(R.drawable.bg_round_stroke_rectangle)
                gameImageView.setBackgroundResource(R.drawable.bg_round_stroke_rectangle)
                game2ImageView.setBackgroundResource(R.drawable.bg_round_solid_rectangle)
                listView.adapter = game2RankingAdapter

                scrollList(game2RankingAdapter?.myPosition)
            }
        }
    }

    /**
     * No scroll happens when the adapter is missing (null position) or the row is already at the
     * top (0). The scroll is posted with the delay from 0.5.second() rather than run at once, so
     * the list takes the new adapter first.
     */
    private fun scrollList(position: Int?) {
        position?.let {
            if (it > 0) listView.postDelayed({
                listView.smoothScrollToPosition(it)
            }, 0.5.second())
        }
    }

    /**
     * Called through Ranking.observer with the three query results. The JSON is built before
     * initView, and its values are copied as strings and ints. So the file holds the lists as
     * queried, without the merged current user, who is merged again on each load.
     */
    fun saveToFile(trophyList: MutableList<Ranking.Trophy>, scoreList: MutableList<Ranking.Score>, scoreList2: MutableList<Ranking.Score2>) {
        Log.d(TAG, "saveToFile")
        JSONObject().let {
            // Each list goes under the same key and field names that loadFile reads back.
            JSONObjectParser(it).putAndMove("trophy", JSONArray()).let { parser ->
                trophyList.forEach { trophyItem ->
                    parser.put(data = JSONObject(mapOf(
                            "id" to trophyItem.id,
                            "photoUrl" to trophyItem.photoUrl,
                            "trophy" to trophyItem.trophy
                    )))
                }
            }
            JSONObjectParser(it).putAndMove("score", JSONArray()).let { parser ->
                scoreList.forEach { scoreItem ->
                    parser.put(data = JSONObject(mapOf(
                            "id" to scoreItem.id,
                            "photoUrl" to scoreItem.photoUrl,
                            "score" to scoreItem.score
                    )))
                }
            }
            JSONObjectParser(it).putAndMove("score2", JSONArray()).let { parser ->
                scoreList2.forEach { score2Item ->
                    parser.put(data = JSONObject(mapOf(
                            "id" to score2Item.id,
                            "photoUrl" to score2Item.photoUrl,
                            "score2" to score2Item.score2
                    )))
                }
            }
            initView(trophyList, scoreList, scoreList2)
            GlobalScope.launch(Dispatchers.IO) {
                // The cache is written in the background. A file that exists but was not fully
                // written is deleted on the next start and the lists are asked again.
                FileWriter(rankingFile).use { w ->
                    w.write(it.toString())
                    w.flush()
                }
            }
        }
    }
}
