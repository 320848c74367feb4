/*
 * Shows one brawler's skins in a swipeable pager and its sounds in a grid, and lets the user
 * collect coins, spend them on skins and earn more through a rewarded ad. onCreate reads the
 * brawler from the intent, builds the skin pager and starts loadSound, whose background thread
 * fills the sound grid. Clicks in the grid reach the activity's item-click listener, which pays
 * out and clears a sound's coin the first time it is played. Coins live on User.currentUser while
 * the screen is open, and onFinish, reached from onPause only when finishing, saves the balance
 * and the brawler's skins and coin string.
 */
package com.zentalor.brawlercollection.ui

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.SoundPool
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.ads.AdLayout
import com.zentalor.brawlercollection.data.Brawler
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.database.Databases
import com.zentalor.brawlercollection.kotlin.minute
import com.zentalor.brawlercollection.kotlin.play
import com.zentalor.brawlercollection.kotlin.dp
import com.zentalor.brawlercollection.kotlin.toast
import com.zentalor.brawlercollection.manager.SoundManager
import com.zentalor.brawlercollection.util.AppPreferences
import com.zentalor.brawlercollection.widget.ConfirmDialog

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

import kotlinx.coroutines.launch

class BrawlerDetailActivity : BaseActivity() {

    companion object {
        private val TAG = BrawlerDetailActivity::class.java.simpleName
        private const val TEST_AD_UNIT = "ca-app-pub-3940256099942544/5224354917"
        private const val REWARD_AD_UNIT = "ca-app-pub-0000000000000000/0000000000"
    }

    override val bgmId: Int? = 0
    /**
     * Set only in onCreate from the intent extra; stays null when the extra is missing, and
     * loadSound and onFinish then do nothing for it.
     */
    private var brawler: Brawler? = null
    /**
     * Holds a loaded ad until it is shown and dismissed or rewarded; null means onResume will
     * request a new one.
     */
    private var rewardedVideoAd: RewardedAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        setContentView(R.layout.activity_detail_brawler)

        // Without a signed-in user there is no coin balance to work with, so the screen sends the
        // user to IntroActivity in a fresh task, which clears this one, and skips all setup.
        if (User.currentUser == null) {
            val intent = Intent(this, IntroActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            return
        }

        // The extra is resolved by name with Brawler.valueOf; when the extra is absent, the pager,
        // sounds and grid listener are never set up.
        intent?.getStringExtra("brawler")?.let { brawlerName ->
            Brawler.valueOf(brawlerName).also { brawler ->
                this.brawler = brawler

                findViewById<TextView>(R.id.nameTextView).text = getString(brawler.nickname)

                val coinTextView = findViewById<TextView>(R.id.coinTextView)
                val brawlerSkinAdapter = BrawlerSkinAdapter(this, brawler, coinTextView)
                findViewById<ViewPager>(R.id.viewPager).adapter = brawlerSkinAdapter

                loadSound()
                // Runs both for direct grid clicks and for the performItemClick call made by
                // BrawlerSoundAdapter.onClick, so the coin is paid whichever way the sound is
                // triggered.
                findViewById<GridView>(R.id.gridView).setOnItemClickListener { _, _, index, _ ->
                    // A '1' at the index means that sound still holds an uncollected coin
                    if (brawler.coin[index] == '1') {
                        User.currentUser?.run {
                            coin++
                            coinTextView.text = coin.toString()
                            coinTextView.startAnimation(zoomInOut)
                        }
                        // Clearing the character makes the payout happen once per sound; for
                        // example, coin "101" clicked at index 0 becomes "001" and the balance
                        // rises by one.
                        brawler.coin = brawler.coin.replaceRange(index, index + 1, "0")
                    }
                    soundPool?.play(soundIdList[index])
                }
            }
        }

        // The stored balance replaces the in-memory one on a fresh create, so unsaved coins from an
        // earlier instance are not carried over; a recreated screen keeps the balance it had.
        if (savedInstanceState == null) User.currentUser?.coin = AppPreferences.COIN.value as Int
        findViewById<TextView>(R.id.coinTextView).text = User.currentUser?.coin.toString()

        findViewById<ImageView>(R.id.rewardImageView).startAnimation(blink)
    }

    /**
     * On failure the reward button is hidden, and on success it is shown with the dismiss listener
     * attached, so the button is only visible while an ad is in hand.
     */
    private fun loadAds() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, REWARD_AD_UNIT, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(TAG, "Ad was failed. ${adError.message}")
                rewardedVideoAd = null
                findViewById<ImageView>(R.id.rewardImageView).visibility = View.GONE
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                Log.d(TAG, "Ad was loaded.")
                rewardedVideoAd = rewardedAd
                rewardedVideoAd?.fullScreenContentCallback = rewardedVideoAdListener
                findViewById<ImageView>(R.id.rewardImageView).visibility = View.VISIBLE
            }
        })
    }

    private val rewardedVideoAdListener = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            Log.d(TAG, "Ad was shown.")
        }

        // Dropping the ad here lets the next onResume load a fresh one, since a shown rewarded ad
        // cannot be shown again.
        override fun onAdDismissedFullScreenContent() {
            Log.d(TAG, "Ad was dismissed.")
            rewardedVideoAd = null
        }
    }

    override fun onResume() {
        super.onResume()
        if (rewardedVideoAd == null) loadAds()
    }

    override fun onPause() {
        super.onPause()
        // Saving only when finishing means a pause for rotation or switching apps keeps the
        // balance in memory without writing it.
        if (isFinishing) onFinish()
    }

    /**
     * Writes the balance to AppPreferences and commits the user, then stores the brawler's skins
     * and coin string with an opened timestamp under its name, and finally releases the sound pool
     * and detaches both adapters.
     */
    private fun onFinish() {
        User.currentUser?.run {
            AppPreferences.COIN.value = coin
            commit()
        }
        rewardedVideoAd = null

        brawler?.run {
            Databases.BRAWLER.update(name,
                    ContentValues().apply {
                        put("value4", skins)
                        put("value5", coin)
                        put("opened", System.currentTimeMillis())
                    })
        }

        soundPool?.release()
        soundPool = null
        findViewById<GridView>(R.id.gridView).adapter = null
        findViewById<ViewPager>(R.id.viewPager).adapter = null
    }

    /**
     * Each page is one skin: a locked skin opens a 100-coin purchase on tap, and an opened skin is
     * written to a cache file and opened in an image viewer.
     */
    private class BrawlerSkinAdapter(val context: Context, val brawler: Brawler, val coinTextView: TextView) : PagerAdapter() {
        private val zoomInFadeOut = AnimationUtils.loadAnimation(context, R.anim.zoom_in_fade_out)

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(context).inflate(R.layout.item_detail_view_pager, container, false)

            // Chromatic grades get a gradient drawable instead of a single tint colour.
            if (brawler.grade.color == R.color.grade_chromatic) view.findViewById<FrameLayout>(R.id.bgLinearLayout).setBackgroundResource(R.drawable.bg_round_gradient_rectangle)
            else view.findViewById<FrameLayout>(R.id.bgLinearLayout).backgroundTintList = context.getColorStateList(brawler.grade.color)

            val skin = brawler.getSkin(context, position)

            val skinImageView = view.findViewById<ImageView>(R.id.skinImageView)
            skinImageView.setImageResource(skin.image)
            skinImageView.setOnClickListener {
                if (skin.isOpened) shareImage(context, position)
                else openBox(it, context, position)
            }

            view.findViewById<TextView>(R.id.skinTextView).apply {
                text = skin.name
                // The coin icon marks a skin that still has to be bought; opened skins show the
                // name alone.
                setCompoundDrawablesRelativeWithIntrinsicBounds(if (skin.isOpened) 0 else R.drawable.coin_32dp, 0, 0, 0)
            }

            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, which is how a
            // just-opened skin loses its coin icon and gains the view action.
            return POSITION_NONE
        }

        override fun getCount(): Int {
            return brawler.getSkinCount(context)
        }

        private fun openBox(view: View, context: Context, index: Int) {
            // The balance check happens before the dialog, so a user with 99 coins gets a toast
            // and never sees the confirmation.
            val user = User.currentUser ?: return
            if (user.coin < 100) {
                view.context.toast(R.string.not_enough_coin)
                return
            }
            ConfirmDialog(context as AppCompatActivity,
                    context.getString(R.string.skin_open),
                    context.getString(R.string.open_skin_using_coin, 100)) { isConfirm ->
                if (isConfirm) {
                    // Deducts the coins and records the skin index right away; the pager is
                    // refreshed 500 ms later so the fade-out animation can play on the old page
                    // first.
                    user.coin -= 100
                    coinTextView.text = user.coin.toString()
                    brawler.skins += index
                    view.startAnimation(zoomInFadeOut)
                    SoundManager.playSound(R.raw.level_up_01)
                    view.postDelayed({
                        notifyDataSetChanged()
                    }, 500L)
                }
            }.show()
        }

        /**
         * The JPEG at quality 90 is written to the same cache file each time, replacing the last
         * one, and the bitmap is recycled once it is written.
         */
        private fun shareImage(context: Context, index: Int) {
            val image = brawler.getSkin(context, index).image
            val original = BitmapFactory.decodeResource(context.resources, image)
            val path = "temp.jpg"
            val file = File(context.cacheDir, path)
            FileOutputStream(file).use {
                original.compress(Bitmap.CompressFormat.JPEG, 90, it)
                it.flush()
            }
            original.recycle()
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                // The authority passed here has to match a FileProvider declared for the app, or
                // getUriForFile cannot build the content URI.
                val uri = FileProvider.getUriForFile(context, "com.zentalor.brawlercollection", file)
                intent.setDataAndType(uri, "image/jpeg")
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, e.toString())
            }
        }
    }

    /**
     * Starts out pointing at the pool from the kotlin package; onFinish releases it and clears
     * this reference.
     */
    private var soundPool: SoundPool? = com.zentalor.brawlercollection.kotlin.soundPool
    private val soundIdList = ArrayList<Int>()

    /**
     * Runs on a plain thread: it loads at most coin.length sound files from the brawler's folder
     * into the pool and records, per file, whether its coin is uncollected. A missing folder gives
     * a null array, and the grid then stays empty.
     */
    private fun loadSound() {
        Thread {
            val brawler = brawler ?: return@Thread

            val soundPath = "${filesDir.path}/assets/${brawler.name.lowercase(Locale.US)}"
            val fileArray = File(soundPath).listFiles()
            val list = ArrayList<Boolean>()
            fileArray?.forEachIndexed { index, file ->
                if (index < brawler.coin.length) {
                    list.add(brawler.coin[index] == '1')
                    soundPool?.load(file.path, 1)?.let { soundIdList.add(it) }
                }
            }

            // launch runs in the activity's own coroutine scope to attach the grid adapter once
            // the list is built.
            launch {
                val gridView = findViewById<GridView>(R.id.gridView)
                gridView.adapter = BrawlerSoundAdapter(this@BrawlerDetailActivity, gridView, list)
            }
        }.start()
    }

    /**
     * Shows a coin or token image per sound; coinList only tracks the icons, while the brawler's
     * coin string stays the record of what has been paid.
     */
    private class BrawlerSoundAdapter(context: Context, val gridView: GridView, private val coinList: MutableList<Boolean>) :
            ArrayAdapter<Int>(context, R.layout.item_brawler_grid_view), View.OnClickListener {
        private val rotate = AnimationUtils.loadAnimation(context, R.anim.rotate)
        private val rowHeight = 64.dp(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reused views keep their layout params; new ones get full width and a 64 dp row
            // height.
            return with(convertView ?: ImageView(context)) {
                layoutParams = layoutParams ?: ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        rowHeight
                )
                (this as ImageView).apply {
                    setImageResource(if (coinList[position]) R.drawable.icon_resource_coin else R.drawable.token)
                    // The position is kept in the tag so the shared onClick can tell which cell
                    // was pressed.
                    tag = position
                    setOnClickListener(this@BrawlerSoundAdapter)
                }
            }
        }

        override fun getCount(): Int {
            return coinList.size
        }

        /**
         * Switching the cell to a token and then forwarding the click as an item click keeps the
         * icon, the payout in the activity and the sound playback in step.
         */
        override fun onClick(v: View?) {
            if (v == null) return
            val position = v.tag as Int
            coinList[position] = false
            (v as ImageView).run {
                setImageResource(R.drawable.token)
                startAnimation(rotate)
            }

            gridView.performItemClick(gridView, position, 0)
        }
    }

    /**
     * Dispatches by view id; any other id is ignored.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.closeImageView -> {
                finish()
            }

            R.id.rewardImageView -> {
                confirmAds()
            }
        }
    }

    private fun confirmAds() {
        ConfirmDialog(this, getString(R.string.get_coin),
            getString(R.string.get_coin_by_ads)) { isOK ->
            if (isOK) requestReward()
        }.apply {
            iconRes = R.drawable.reward_profilebutton_1
        }.show()
    }

    /**
     * Does nothing but log when no ad is loaded. When the reward is earned, 100 coins are added
     * and saved at once, for example 250 becomes 350; the ad is cleared, the button hidden, and
     * AdLayout.nextAdTime is pushed three minutes ahead.
     */
    private fun requestReward() {
        rewardedVideoAd?.let { ad ->
            ad.show(this) {
                Log.d(TAG, "User earned the reward.")
                val user = User.currentUser
                if (user != null) {
                    user.coin += 100
                    AppPreferences.COIN.value = user.coin
                    findViewById<TextView>(R.id.coinTextView).text = user.coin.toString()
                    user.commit()
                }
                rewardedVideoAd = null
                findViewById<ImageView>(R.id.rewardImageView).visibility = View.GONE
                AdLayout.nextAdTime = System.currentTimeMillis() + 3.minute()
                toast(R.string.get_100_coin)
            }
        } ?: run {
            Log.d(TAG, "The rewarded ad wasn't ready yet.")
        }
    }

    /**
     * Loaded lazily, since the Context resources are ready only after the activity is created.
     */
    private val blink: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.blink)
    }
    private val zoomInOut: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.zoom_in_out)
    }
}
