package com.zentalor.brawlercollection.hotfix

import com.zentalor.brawlercollection.database.FirebaseDatabaseHelper

/**
 * Version 2.14 fix: a stored user record written without its uid gets it back.
 */
object HotFix214 {
    fun fix(uid: String, callback: () -> Unit) {
        FirebaseDatabaseHelper.USERS.reference.child(uid).child("uid").setValue(uid)
        // Runs callback at once, without waiting for the write to finish.
        callback()
    }
}
