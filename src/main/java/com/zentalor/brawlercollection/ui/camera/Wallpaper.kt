/*
 * A fixed, ordered list of five drawable resource IDs, ending with a baseline icon.
 */
package com.zentalor.brawlercollection.ui.camera

import com.zentalor.brawlercollection.R

object Wallpaper {
    val list = listOf(
        R.drawable.wall01,
        R.drawable.wall02,
        R.drawable.wall03,
        R.drawable.wall04,
        R.drawable.ic_baseline_wallpaper,
    )
}
