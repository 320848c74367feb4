/*
 * Catalogues each collectible character as an enum constant with a grade, a name string resource
 * and three mutable fields. Because those fields live on enum singletons, they act as state shared
 * across the whole process. Resources are found by name: the lowercase constant name picks the
 * face drawable, the "<name>_skin" string array and the "sticker_<name>_<index>" drawables, so a
 * renamed constant needs matching resources. The companion maps a position to a constant and a
 * trophy total to a league icon.
 */
package com.zentalor.brawlercollection.data

import android.content.Context
import android.util.Log
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.kotlin.getResourceId
import java.io.File
import java.util.Locale
import kotlin.math.min

/**
 * skins defaults to "0", so position 0 counts as owned until skins is reassigned; any change to
 * these vars is seen by every caller.
 */
enum class Brawler(
    val grade: Grade,
    val nickname: Int,
    var skins: String = "0",
    var coin: String = "",
    var coinTime: Long = 0
) {
    SHELLY(Grade.STARTER, R.string.brawler_shelly),
    NITA(Grade.RARE, R.string.brawler_nita),
    COLT(Grade.RARE, R.string.brawler_colt),
    BULL(Grade.RARE, R.string.brawler_bull),
    BROCK(Grade.RARE, R.string.brawler_brock),
    EL_PRIMO(Grade.RARE, R.string.brawler_el_primo),
    BARLEY(Grade.RARE, R.string.brawler_barley),
    POCO(Grade.RARE, R.string.brawler_poco),
    ROSA(Grade.RARE, R.string.brawler_rosa),
    JESS(Grade.SUPER_RARE, R.string.brawler_jess),
    DYNAMIKE(Grade.SUPER_RARE, R.string.brawler_dynamike),
    TICK(Grade.SUPER_RARE, R.string.brawler_tick),
    EIGHT_BIT(Grade.SUPER_RARE, R.string.brawler_eight_bit),
    RICO(Grade.SUPER_RARE, R.string.brawler_rico),
    DARRYL(Grade.SUPER_RARE, R.string.brawler_darryl),
    PENNY(Grade.SUPER_RARE, R.string.brawler_penny),
    CARL(Grade.SUPER_RARE, R.string.brawler_carl),
    JACKY(Grade.SUPER_RARE, R.string.brawler_jacky),
    BO(Grade.EPIC, R.string.brawler_bo),
    EMZ(Grade.EPIC, R.string.brawler_emz),
    STU(Grade.EPIC, R.string.brawler_stu),
    PIPER(Grade.EPIC, R.string.brawler_piper),
    PAM(Grade.EPIC, R.string.brawler_pam),
    FRANK(Grade.EPIC, R.string.brawler_frank),
    BIBI(Grade.EPIC, R.string.brawler_bibi),
    BEA(Grade.EPIC, R.string.brawler_bea),
    NANI(Grade.EPIC, R.string.brawler_nani),
    EDGAR(Grade.EPIC, R.string.brawler_edgar),
    GRIFF(Grade.EPIC, R.string.brawler_griff),
    GROM(Grade.EPIC, R.string.brawler_grom),
    BONNIE(Grade.EPIC, R.string.brawler_bonnie),
    HANK(Grade.EPIC, R.string.brawler_hank),
    MORTIS(Grade.MYTHIC, R.string.brawler_mortis),
    TARA(Grade.MYTHIC, R.string.brawler_tara),
    GENE(Grade.MYTHIC, R.string.brawler_gene),
    MAX(Grade.MYTHIC, R.string.brawler_max),
    MR_P(Grade.MYTHIC, R.string.brawler_mr_p),
    SPROUT(Grade.MYTHIC, R.string.brawler_sprout),
    BYRON(Grade.MYTHIC, R.string.brawler_byron),
    SQUEAK(Grade.MYTHIC, R.string.brawler_squeak),
    GRAY(Grade.MYTHIC, R.string.brawler_gray),
    WILLOW(Grade.MYTHIC, R.string.brawler_willow),
    DOUG(Grade.MYTHIC, R.string.brawler_doug),
    SPIKE(Grade.LEGENDARY, R.string.brawler_spike),
    CROW(Grade.LEGENDARY, R.string.brawler_crow),
    LEON(Grade.LEGENDARY, R.string.brawler_leon),
    SANDY(Grade.LEGENDARY, R.string.brawler_sandy),
    AMBER(Grade.LEGENDARY, R.string.brawler_amber),
    MEG(Grade.LEGENDARY, R.string.brawler_meg),
    CHESTER(Grade.LEGENDARY, R.string.brawler_chester),
    GALE(Grade.CHROMATIC, R.string.brawler_gale),
    SURGE(Grade.CHROMATIC, R.string.brawler_surge),
    COLETTE(Grade.CHROMATIC, R.string.brawler_colette),
    LOU(Grade.CHROMATIC, R.string.brawler_lou),
    COLONEL_RUFFS(Grade.CHROMATIC, R.string.brawler_colonel_ruffs),
    BELLE(Grade.CHROMATIC, R.string.brawler_belle),
    BUZZ(Grade.CHROMATIC, R.string.brawler_buzz),
    ASH(Grade.CHROMATIC, R.string.brawler_ash),
    LOLA(Grade.CHROMATIC, R.string.brawler_lola),
    FANG(Grade.CHROMATIC, R.string.brawler_fang),
    EVE(Grade.CHROMATIC, R.string.brawler_eve),
    JANET(Grade.CHROMATIC, R.string.brawler_janet),
    OTIS(Grade.CHROMATIC, R.string.brawler_otis),
    SAM(Grade.CHROMATIC, R.string.brawler_sam),
    BUSTER(Grade.CHROMATIC, R.string.brawler_buster),
    MANDY(Grade.CHROMATIC, R.string.brawler_mandy),
    R_T(Grade.CHROMATIC, R.string.brawler_r_t),
    MAISIE(Grade.CHROMATIC, R.string.brawler_maisie),
    CORDELIUS(Grade.CHROMATIC, R.string.brawler_cordelius);

    /**
     * The drawable is named after the lowercase constant, e.g. EL_PRIMO looks up "el_primo".
     */
    fun getFaceResId(context: Context): Int {
        return context.getResourceId("drawable", this.name.lowercase(Locale.US))
    }

    /**
     * Returns the real skin only when hasSkin reports it owned; otherwise it returns a locked
     * placeholder with a closed box image and a false flag. The name array is loaded either way,
     * and an owned index past the array's end throws.
     */
    fun getSkin(context: Context, index: Int): Skin {
        val arrayName = "${this.name.lowercase(Locale.US)}_skin"
        val skinArr = context.resources.getStringArray(context.getResourceId("array", arrayName))
        return if (hasSkin(index)) {
            val imageName = "sticker_${this.name.lowercase(Locale.US)}_${index}"
            Skin(skinArr[index], context.getResourceId("drawable", imageName), true)
        } else {
            Skin(
                "100 ", R.drawable.bbox_medium_full_closed, false
            )
        }
    }

    /**
     * Ownership is a substring test on the decimal text, not a parsed list: with skins "0" only
     * position 0 matches, while with "10" positions 0, 1 and 10 all match.
     */
    fun hasSkin(position: Int): Boolean {
        return skins.contains(position.toString())
    }

    /**
     * Sizes the same array that getSkin indexes, giving the valid index range 0 until count.
     */
    fun getSkinCount(context: Context): Int {
        val arrayName = "${this.name.lowercase(Locale.US)}_skin"
        val skinArr = context.resources.getStringArray(context.getResourceId("array", arrayName))
        return skinArr.size
    }

    /**
     * Sets coin to one "1" per file in filesDir/assets/<name>, e.g. three files give "111". When
     * the directory is absent, listFiles returns null and coin keeps its old value, but coinTime
     * is stamped either way.
     */
    fun initCoin(context: Context) {
        val path =
            context.filesDir.path + "/assets/" + this.name.lowercase(Locale.US)
        val dir = File(path)
        dir.listFiles()?.let {
            coin = "1".repeat(it.size)
        }
        coinTime = System.currentTimeMillis()
    }

    companion object {
        /**
         * Ordinal lookup; an index outside 0 until 69 throws.
         */
        fun valueAt(index: Int): Brawler {
            return Brawler.values()[index]
        }

        /**
         * Walks cumulative thresholds built from the constant count N (69 here), with each step
         * adding N plus 10 more than the step before. With 150 trophies: 69 <= 150 gives level 1
         * and total 148, then 148 <= 150 gives level 2 and total 237, and the loop stops. Below 69
         * trophies the level is 0.
         */
        fun getLeagueIconRes(context: Context, trophy: Int): Int {
            // Each next league needs 10 more trophies than the previous step
            var acc = values().size
            var lv = 0
            while (acc <= trophy) {
                lv++
                acc += values().size + lv * 10
                Log.i("collector", "league($lv) : $acc")
            }

            // Levels past 12 share the level-12 icon, and %02d zero-pads, so level 2 becomes
            // "league_icon_02".
            val iconLevel = min(lv, MAX_LEAGUE_LEVEL)
            val iconName = String.format("league_icon_%02d", iconLevel)
            return context.getResourceId("drawable", iconName)
        }

        private const val MAX_LEAGUE_LEVEL = 12
        const val MAX_START_SOUND_COUNT = 3
    }
}
