/*
 * Sets up process-wide services at launch, then makes the brawler table hold one row per Brawler
 * enum value and copies each row's skins and daily coin into its enum entry. Preferences are
 * opened before the database check because the DB_INIT flag decides whether the first-run bulk
 * insert happens. initBrawler then runs on every launch to fill in missing rows and reset coins on
 * a new day. onTerminate releases sound and closes the database.
 */
package com.zentalor.brawlercollection

import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import com.google.android.gms.ads.MobileAds
import com.zentalor.brawlercollection.data.Brawler
import com.zentalor.brawlercollection.database.DatabaseHelper
import com.zentalor.brawlercollection.database.Databases
import com.zentalor.brawlercollection.kotlin.getLong
import com.zentalor.brawlercollection.kotlin.getString
import com.zentalor.brawlercollection.manager.LimitManager
import com.zentalor.brawlercollection.manager.SoundManager
import com.zentalor.brawlercollection.util.AppPreferences
import com.fennera.sdk.FenneraSDK
import java.text.SimpleDateFormat
import java.util.Locale

class BrawlerCollectionApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        AppPreferences.init(this)
        DatabaseHelper.open(this)
        SoundManager.init(this)

        // On first run every enum value gets a fresh row and the flag is set, so later launches
        // skip this bulk insert.
        if (!(AppPreferences.DB_INIT.value as Boolean)) {
            initDB()
        }
        initBrawler()

        // The daily limit counts the minutes through the clock's tick.
        registerReceiver(LimitManager, IntentFilter(Intent.ACTION_TIME_TICK))

        MobileAds.initialize(this)
        FenneraSDK(this, "YOUR_FENNERA_MEDIA_CODE")
    }

    private fun initDB() {

        Brawler.values().forEach { insertBrawlerToDB(it) }

        AppPreferences.DB_INIT.value = true
    }

    /**
     * Defaults for a new row: value4 "0" is read back as the skins string, and the empty value5
     * counts as a missing coin, which makes initBrawler call initCoin.
     */
    private fun insertBrawlerToDB(brawler: Brawler) {
        Databases.BRAWLER.insert(ContentValues().apply {
            put("name", brawler.name)
            put("opened", 0L)
            put("value1", 0)
            put("value2", 0)
            put("value3", 0)
            put("value4", "0")
            put("value5", "")
        })
    }

    /**
     * Starts from the full enum list and removes each brawler found in the table; whatever remains
     * has no row, so it is inserted with skins "0" and a fresh coin.
     */
    private fun initBrawler() {

        (Brawler.values().toMutableList()).let { nonExistingBrawlerList ->

            Databases.BRAWLER.query().use { cursor ->

                if (cursor.count > 0) {
                    while (cursor.moveToNext()) {
                        // valueOf throws if a stored name matches no enum constant.
                        Brawler.valueOf(cursor.getString("name")).let {
                            nonExistingBrawlerList.remove(it)

                            // Init skins.
                            cursor.getString("value4").let { skins ->

                                if (skins.isEmpty()) {
                                    it.skins = "0"
                                } else {
                                    it.skins = skins
                                }

                            }

                            // Init coin.
                            cursor.getLong("opened").let { opened ->
                                val today = SimpleDateFormat("yyyy_MM_dd", Locale.US).format(System.currentTimeMillis())
                                // A new row stores opened as 0, which formats to a day in 1970, so
                                // it never equals today and the coin is reset even without the
                                // empty check.
                                val openedDay = SimpleDateFormat("yyyy_MM_dd", Locale.US).format(opened)

                                it.coin = cursor.getString("value5")

                                // 코인이 없거나(맨 처음), 날짜가 다르면(새로운 날) 코인 초기화.
                                if (it.coin.isEmpty() || (today != openedDay)) it.initCoin(this@BrawlerCollectionApplication)
                            }

                        }
                    }
                }

            }

            if (nonExistingBrawlerList.isNotEmpty()) {

                nonExistingBrawlerList.forEach {

                    insertBrawlerToDB(it)

                    // Init skins.
                    it.skins = "0"

                    // Init coin.
                    it.initCoin(this@BrawlerCollectionApplication)
                }
            }

        }

    }

    override fun onTerminate() {
        SoundManager.release()
        DatabaseHelper.close()

        super.onTerminate()
    }

}
