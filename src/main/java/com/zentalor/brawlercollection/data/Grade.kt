/*
 * A fixed set of grade tiers, each pairing a display label with a color resource, declared in
 * order from STARTER to CHROMATIC.
 */
package com.zentalor.brawlercollection.data

import androidx.annotation.ColorRes
import com.zentalor.brawlercollection.R

enum class Grade(val text: String, @ColorRes val color: Int) {
    STARTER("기본", R.color.grade_basic),
    RARE("희귀", R.color.grade_rare),
    SUPER_RARE("초희귀", R.color.grade_hyper_rare),
    EPIC("영웅", R.color.grade_hero),
    MYTHIC("신화", R.color.grade_mythology),
    LEGENDARY("전설", R.color.grade_legend),
    CHROMATIC("크로마틱", R.color.grade_chromatic),
}
