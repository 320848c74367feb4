/*
 * Describes each table with its key column and schema, and gives per-table shortcuts that pass the
 * table name to DatabaseHelper. The companion's column aliases map readable names onto stored
 * columns; for example, skin maps to value4.
 */
package com.zentalor.brawlercollection.database

import android.content.ContentValues
import android.database.Cursor

enum class Databases(val TABLE_NAME: String, val TARGET_KEY: String, vararg columns: String) {
    BRAWLER(
        "brawler", Databases.BRAWLER_NAME,
        "name text not null",
        "opened integer not null",
        "value1 integer not null",
        "value2 integer not null",
        "value3 integer not null",
        "value4 text not null",
        "value5 text not null"
        );

    /**
     * Built in init. For BRAWLER this gives: create table brawler (_id integer primary key
     * autoincrement, name text not null, opened integer not null, ...), with the columns joined by
     * a comma and a space.
     */
    internal val create: String

    companion object {
        /**
         * Action strings that observers register for and then receive in onDataChanged.
         */
        const val ACTION_INSERT = "insert"
        const val ACTION_UPDATE = "update"
        const val ACTION_DELETE = "delete"
        const val ACTION_RESET = "reset"

        const val BRAWLER_NAME = "name"
        const val BRAWLER_SKIN = "value4"
        const val BRAWLER_COIN_TIME = "opened"
        const val BRAWLER_COIN = "value5"
    }

    init {
        create = "create table $TABLE_NAME (_id integer primary key autoincrement, ${columns.joinToString()})"
    }

    fun query(
        columns: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        groupBy: String?,
        having: String?,
        order: String?
    ): Cursor {
        return DatabaseHelper.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, order)
    }

    /**
     * The short form leaves ordering to DatabaseHelper, which falls back to the key column
     * ascending.
     */
    fun query(
        columns: Array<String>? = null,
        selection: String? = null,
        order: String? = null
    ): Cursor {
        return DatabaseHelper.query(TABLE_NAME, columns, selection, order)
    }

    fun insert(values: ContentValues): Long {
        return DatabaseHelper.insert(TABLE_NAME, values)
    }

    fun update(target: String, values: ContentValues): Int {
        return DatabaseHelper.update(TABLE_NAME, target, values)
    }

    fun delete(target: String): Int {
        return DatabaseHelper.delete(TABLE_NAME, target)
    }
}
