package com.zentalor.brawlercollection.data

import java.io.StringReader

data class Hanja(val char: String, val meaning: String, val sound: String) {

    companion object {
        /**
         * Built once when the companion is first used.
         */
        val grade8 = build(hanja8)
        val grade7semi = build(hanja7semi)
        val grade7 = build(hanja7)

        private fun build(chars: String): List<Hanja> {
            val list = mutableListOf<Hanja>()
            StringReader(chars).forEachLine {
                // Each line must hold at least three space-separated fields, or indexing throws;
                // fields past the third are ignored.
                val args = it.split(" ")
                list += Hanja(args[0], args[1], args[2])
            }
            return list
        }
    }
}
