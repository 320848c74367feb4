/*
 * Pairs a brawler with its grid cell's mutable opened flag.
 */
package com.zentalor.brawlercollection.ui.list

import com.zentalor.brawlercollection.data.Brawler

data class GridViewItem(
    val brawler: Brawler,
    var opened: Boolean = false
)
