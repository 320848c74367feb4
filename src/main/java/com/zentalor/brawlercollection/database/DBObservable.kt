/*
 * Contract for registering observers against a table and action.
 */
package com.zentalor.brawlercollection.database

interface DBObservable {
    fun register(tableName: String, actions: List<String>, observer: DBObserver)
    fun unregister(observer: DBObserver)
}
