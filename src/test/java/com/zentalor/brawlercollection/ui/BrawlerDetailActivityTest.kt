/*
 * Drives BrawlerDetailActivity for COLT through its skin pager, its sound grid and its reward
 * button, and checks coins in four places: the current user, the screen, the COIN preference and
 * the BRAWLER database. setUp copies COLT's .ogg entries from the bundled archive into filesDir,
 * resets COLT's coin and skin state and sets the current user. open then sets the starting coins
 * and launches the screen with "COLT" as its extra. Coin changes show on the user and the screen
 * at once, while the preference and the stored columns are checked only after close.
 */
package com.zentalor.brawlercollection.ui

import android.content.Intent
import android.media.SoundPool
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.Brawler
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.database.Databases
import com.zentalor.brawlercollection.kotlin.getString
import com.zentalor.brawlercollection.util.AppPreferences
import com.zentalor.brawlercollection.widget.ConfirmDialog
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class BrawlerDetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val user = User("", "User")
    private lateinit var controller: ActivityController<BrawlerDetailActivity>

    @Before
    fun setUp() {
        // Music off keeps BaseActivity's player out of these tests.
        AppPreferences.USE_BGM.value = false
        // COLT's two sounds from the bundled archive, as the intro unpacks them.
        ZipInputStream(app.assets.open("sound_cordelius.zip")).use { zip ->
            generateSequence { zip.nextEntry }.filter { it.name.startsWith("colt/") && it.name.endsWith("ogg") }.forEach {
                // Each entry is written under filesDir/assets with its archive path, so COLT's
                // files end up in assets/colt, where the sound test lists them.
                File(app.filesDir, "assets/${it.name}").apply { parentFile!!.mkdirs() }.outputStream().use { out -> zip.copyTo(out) }
            }
        }
        Brawler.COLT.initCoin(app)
        // One flag per skin; buying the 100-coin skin later turns this into "01" in column value4.
        Brawler.COLT.skins = "0"
        User.currentUser = user
    }

    private fun open(coin: Int): BrawlerDetailActivity {
        AppPreferences.COIN.value = coin
        controller = Robolectric.buildActivity(BrawlerDetailActivity::class.java,
            Intent(app, BrawlerDetailActivity::class.java).putExtra("brawler", "COLT")).setup()
        // Idling lets the work the screen posts during setup run before the test touches it.
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    private fun close(): Unit = controller.get().run {
        // The close button is clicked before the lifecycle ends, and the COIN and stored-column
        // checks are only made after both.
        findViewById<View>(R.id.closeImageView).performClick()
        controller.pause().stop().destroy()
    }

    /**
     * Reads one column of COLT's row in the BRAWLER table and closes the cursor through use.
     */
    private fun stored(column: String) = Databases.BRAWLER.query(selection = "name = 'COLT'").use {
        it.moveToFirst()
        it.getString(column)
    }

    private fun coinText() = controller.get().findViewById<TextView>(R.id.coinTextView).text.toString()

    /** The shown skin page whose label reads [label]. */
    private fun page(activity: BrawlerDetailActivity, label: String): View {
        // Pager pages are laid out as the main looper runs, so a second of looper time passes
        // before the children are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        // Only the pages currently attached are searched, and first throws if none of them shows
        // the label.
        return (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.skinTextView).text == label }.findViewById(R.id.skinImageView)
    }

    @Test
    fun aSkinOpensFor100CoinsAndAnOwnedOneIsShared() {
        val activity = open(coin = 150)
        // The skin labelled "100 " costs 100 coins once its confirm dialog is accepted: 150 - 100
        // = 50.
        page(activity, "100 ").performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okImageView).performClick()
        assertEquals(50, user.coin)
        assertEquals("50", coinText())

        // Clicking an owned skin shares its picture: the image is written to temp.jpg in the cache
        // and offered as a JPEG through a content URI with read permission.
        page(activity, "Gold").performClick()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals("${Intent.ACTION_VIEW} content://com.zentalor.brawlercollection image/jpeg",
            "${share.action} ${share.data!!.scheme}://${share.data!!.authority} ${share.type}")
        assertTrue(share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(File(app.cacheDir, "temp.jpg").length() > 0)

        // 50 coins are not enough for the next one.
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        // Reset so that the null check below only sees a dialog opened by this click.
        ShadowDialog.reset()
        page(activity, "100 ").performClick()
        assertEquals(activity.getString(R.string.not_enough_coin), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        close()
        assertEquals("01", stored("value4"))
        assertEquals(50, AppPreferences.COIN.value)
    }

    @Test
    fun aSoundCellGivesItsCoinOnceAndPlaysTheSound() {
        val activity = open(coin = 7)
        val grid = activity.findViewById<GridView>(R.id.gridView)
        // The grid's adapter arrives later than setup, so this polls for about two seconds and
        // idles the looper each time.
        repeat(100) { if (grid.adapter == null) Thread.sleep(20).also { shadowOf(Looper.getMainLooper()).idle() } }
        // One cell for each COLT sound file copied in setUp.
        assertEquals(2, grid.adapter.count)
        shadowOf(Looper.getMainLooper()).idle()

        val sounds = File(app.filesDir, "assets/colt").listFiles()!!
        val pool = BrawlerDetailActivity::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(activity) as SoundPool
        // The first click on a cell gives one coin (7 becomes 8), records that sound as "10" in
        // COLT's coin string, turns the cell into the token image and plays the file.
        grid.getChildAt(1).performClick()
        assertEquals(8, user.coin)
        assertEquals("8", coinText())
        assertEquals("10", Brawler.COLT.coin)
        assertEquals(R.drawable.token, shadowOf((grid.getChildAt(1) as ImageView).drawable).createdFromResId)
        assertTrue(shadowOf(pool).wasPathPlayed(sounds[1].path))

        // A second click on the same cell plays the sound again but gives no coin.
        grid.getChildAt(1).performClick()
        assertEquals(8, user.coin)
        assertEquals(2, shadowOf(pool).getPathPlaybacks(sounds[1].path).size)

        // A recreated screen (a rotation) keeps the coin it gave.
        controller.recreate()
        assertEquals(8, user.coin)
        assertEquals("8", coinText())

        // Closing stores the 8 coins in COIN and COLT's coin string in column value5.
        close()
        assertEquals(8, AppPreferences.COIN.value)
        assertEquals("10", stored("value5"))
    }

    @Test
    fun aRewardedAdGives100Coins() {
        val activity = open(coin = 20)
        val reward = activity.findViewById<View>(R.id.rewardImageView)
        // The reward button shows at the start; once its dialog is confirmed it adds 100 coins (20
        // becomes 120) to the user, COIN and the screen, then hides.
        assertEquals(View.VISIBLE, reward.visibility)
        reward.performClick()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).findViewById<View>(R.id.okImageView).performClick()

        assertEquals(120, user.coin)
        assertEquals(120, AppPreferences.COIN.value)
        assertEquals("120", coinText())
        assertEquals(activity.getString(R.string.get_100_coin), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, reward.visibility)
    }
}
