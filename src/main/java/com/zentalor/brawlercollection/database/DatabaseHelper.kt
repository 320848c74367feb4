/*
 * Wraps one process-wide writable SQLite connection and sends change notices after each write.
 * Open must run before anything else, because every other call uses the connection it stores.
 * Inserts, updates, deletes and resets each notify the observers registered for that table and
 * action. Each match runs on its own new thread, so observers run off the caller's thread and in
 * no set order.
 */
package com.zentalor.brawlercollection.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zentalor.brawlercollection.database.Databases.BRAWLER
import com.zentalor.brawlercollection.database.Databases.Companion.ACTION_DELETE
import com.zentalor.brawlercollection.database.Databases.Companion.ACTION_INSERT
import com.zentalor.brawlercollection.database.Databases.Companion.ACTION_RESET
import com.zentalor.brawlercollection.database.Databases.Companion.ACTION_UPDATE

object DatabaseHelper : DBObservable {
    /**
     * Maps each table name to the column that update, delete and default ordering use as the key;
     * for the brawler table that column is name.
     */
    private val targetKeyMap: HashMap<String, String> = HashMap()
    private val dbObservers: MutableList<DBObserverHolder> = mutableListOf()

    const val DATABASE_NAME = "brawler.db"
    const val DATABASE_VERSION = 1

    /**
     * Set only by open; any earlier use throws UninitializedPropertyAccessException.
     */
    private lateinit var dataBase: SQLiteDatabase

    @Throws(SQLException::class)
    fun open(context: Context) {
        dataBase = DatabaseBase(context, DATABASE_NAME, null, DATABASE_VERSION).writableDatabase
    }

    fun close() {
        dataBase.close()
    }

    init {
        for (database in Databases.values()) {
            targetKeyMap[database.TABLE_NAME] = database.TARGET_KEY
        }
    }

    /**
     * When no order is given, rows sort by the table's key column ascending, so the brawler table
     * gets "name ASC".
     */
    fun query(table: String, columns: Array<String>?, selection: String?, order: String?): Cursor {
        return dataBase.query(
            table,
            columns,
            selection,
            null,
            null,
            null,
            order ?: targetKeyMap[table] + " ASC"
        )
    }

    fun query(
        table: String, columns: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, groupBy: String?, having: String?, order: String?
    ): Cursor {
        return dataBase.query(
            table, columns, selection,
            selectionArgs, groupBy, having, order
        )
    }

    fun insert(table: String, values: ContentValues): Long {
        // Observers get the values that were passed in and an empty target; the new row id goes
        // only to the caller.
        val id = dataBase.insert(table, null, values)
        notify(table, ACTION_INSERT, "", values)
        return id
    }

    fun update(table: String, target: String, values: ContentValues): Int {
        // Matches rows whose key column equals target, passed as a bound argument; for brawler
        // this is name=?, and because name is not unique the count can be more than one.
        val count = dataBase.update(table, values, targetKeyMap[table] + "=?", arrayOf(target))
        notify(table, ACTION_UPDATE, target, values)
        return count
    }

    fun delete(table: String, target: String): Int {
        val count = dataBase.delete(table, targetKeyMap[table] + "=?", arrayOf(target))
        notify(table, ACTION_DELETE, target, null)
        return count
    }

    fun resetDatabases() {
        for (database in Databases.values()) {
            resetDatabase(database)
        }
    }

    fun resetDatabase(database: Databases) {
        // Dropping first lets create succeed even when the table already exists. All rows are
        // lost, and observers then get a reset with an empty target and no values.
        dataBase.execSQL("DROP TABLE IF EXISTS ${database.TABLE_NAME}")
        dataBase.execSQL(database.create)
        notify(database.TABLE_NAME, ACTION_RESET, "", null)
    }

    private class DatabaseBase(
        context: Context,
        name: String,
        factory: SQLiteDatabase.CursorFactory?,
        version: Int
    ) : SQLiteOpenHelper(context, name, factory, version) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(BRAWLER.create)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            resetDatabases()
        }
    }

    /**
     * Adds one holder per action, so registering the same observer twice doubles its
     * notifications.
     */
    override fun register(tableName: String, actions: List<String>, observer: DBObserver) {
        for (action in actions) {
            dbObservers.add(DBObserverHolder(tableName, action, observer))
        }
    }

    /**
     * Removes the observer from every table and action it was registered for.
     */
    override fun unregister(observer: DBObserver) {
        // Walk backwards so removals don't shift the indices still to be visited
        var i = dbObservers.size
        while (i-- > 0) {
            if (dbObservers[i].observer == observer) {
                dbObservers.removeAt(i)
            }
        }
    }

    private fun notify(tableName: String, action: String, target: String, values: ContentValues?) {
        // Filtering builds a new list of the matches first, so the loop works on a snapshot of the
        // observer list.
        for (holder in dbObservers.filter { it.tableName == tableName && it.action == action }) {
            Thread { holder.observer.onDataChanged(action, target, values) }.start()
        }
    }

    private data class DBObserverHolder(
        val tableName: String,
        val action: String,
        val observer: DBObserver
    )
}
