/*
 * Holds a skin's name, drawable image id, mutable opened flag and a shared price.
 */
package com.zentalor.brawlercollection.data

data class Skin constructor(
    val name: String,
    val image: Int,
    var isOpened: Boolean
) {
    companion object {
        const val SKIN_PRICE = 100
    }
}
