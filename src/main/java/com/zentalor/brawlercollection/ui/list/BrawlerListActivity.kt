/*
 * Builds the main screen once a user is signed in, and without one sends the app to the intro
 * instead. The grid entries come from the Brawler enum, each marked opened or not from the user's
 * status string. A tap opens the detail screen for that brawler, and the buttons open the other
 * screens. The trophy count and league icon show at start and follow the TROPHY preference through
 * a listener, which is added in onCreate and removed in onDestroy. A notice dialog appears once
 * for each raise of NOTICE_VERSION.
 */
package com.zentalor.brawlercollection.ui.list

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.Brawler
import com.zentalor.brawlercollection.data.Reward
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.ui.BaseActivity
import com.zentalor.brawlercollection.ui.BrawlerDetailActivity
import com.zentalor.brawlercollection.ui.IntroActivity
import com.zentalor.brawlercollection.ui.SettingsActivity
import com.zentalor.brawlercollection.ui.camera.CameraActivity
import com.zentalor.brawlercollection.ui.camera.GalleryActivity
import com.zentalor.brawlercollection.ui.game.GameActivity
import com.zentalor.brawlercollection.ui.game2.Game2Activity
import com.zentalor.brawlercollection.ui.game3.JumpGameActivity
import com.zentalor.brawlercollection.ui.puzzle.PuzzleListActivity
import com.zentalor.brawlercollection.ui.ranking.RankingActivity
import com.zentalor.brawlercollection.util.AppPreferences
import com.zentalor.brawlercollection.widget.NoticeDialog
import com.zentalor.brawlercollection.widget.RatingDialog

/**
 * The main screen: every brawler in a grid, opened by passing a quiz, and the way to the other
 * screens.
 */
class BrawlerListActivity : BaseActivity() {
    companion object {
        private val TAG = BrawlerListActivity::class.java.simpleName

        /** Raised with each new notice; a lower stored NOTICE_VERSION shows it once. */
        const val NOTICE_VERSION = 1
    }

    override val bgmId: Int? = 0

    // Each trophy gained hands out the next reward, kept in the user's record for the next sign-in;
    // the rating is asked once, when the trophies reach VOTE.
    private val trophyListener: (Any) -> Unit = {
        showTrophy(it as Int)
        Reward.obtain()
        User.currentUser?.apply { reward = AppPreferences.REWARD.value as Int }?.commit()
        if (it == AppPreferences.VOTE.value as Int) RatingDialog(this).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brawler_list)

        val user = User.currentUser
        // NEW_TASK with CLEAR_TASK removes this screen from the back stack. The return keeps the
        // code below from using the null user.
        if (user == null) {
            startActivity(Intent(this, IntroActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            return
        }

        // Character i of status belongs to the brawler with ordinal i, and '1' means opened. With
        // status "01" the first brawler is closed and the second opened. getOrNull leaves every
        // brawler past the end of the string closed.
        val items = Brawler.values().map { GridViewItem(it, user.status.getOrNull(it.ordinal) == '1') }
        // Gets the same items list as the adapter, so a position picks the brawler at that cell.
        // The detail screen receives the enum name under "brawler".
        val adapter = BrawlerListAdapter(this, items) { position ->
            startActivity(Intent(this, BrawlerDetailActivity::class.java).putExtra("brawler", items[position].brawler.name))
        }
        findViewById<GridView>(R.id.gridView).apply {
            this.adapter = adapter
            // The adapter is also the click listener, and it hands positions to the lambda above.
            onItemClickListener = adapter
        }

        // Every id here must exist in activity_brawler_list, or findViewById returns null and
        // setOnClickListener fails.
        mapOf(
            R.id.settingsButton to SettingsActivity::class.java,
            R.id.rankingButton to RankingActivity::class.java,
            R.id.gameButton to GameActivity::class.java,
            R.id.game2Button to Game2Activity::class.java,
            R.id.jumpGameButton to JumpGameActivity::class.java,
            R.id.puzzleButton to PuzzleListActivity::class.java,
            R.id.cameraButton to CameraActivity::class.java,
            R.id.galleryButton to GalleryActivity::class.java
        ).forEach { (id, screen) ->
            findViewById<View>(id).setOnClickListener { startActivity(Intent(this, screen)) }
        }

        showTrophy(user.trophy)
        // The listener captures this activity, so it stays registered only until onDestroy.
        AppPreferences.TROPHY.addValueChangeListener(trophyListener)

        // The stored version is saved before the dialog shows, so a stored 0 against a constant of
        // 1 shows it once and never again until the constant is raised.
        if ((AppPreferences.NOTICE_VERSION.value as Int) < NOTICE_VERSION) {
            AppPreferences.NOTICE_VERSION.value = NOTICE_VERSION
            NoticeDialog(this, getString(R.string.notice_message)).show()
        }
    }

    private fun showTrophy(trophy: Int) {
        findViewById<TextView>(R.id.trophyTextView).text = trophy.toString()
        // The league icon is chosen from the trophy count by Brawler.getLeagueIconRes.
        findViewById<ImageView>(R.id.leagueImageView).setImageResource(Brawler.getLeagueIconRes(this, trophy))
    }

    override fun onDestroy() {
        // Without this the preference would keep calling into a destroyed activity and keep it in
        // memory.
        AppPreferences.TROPHY.removeValueChangeListener(trophyListener)
        super.onDestroy()
    }
}
