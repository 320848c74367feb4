/*
 * Each constant names a Firebase Realtime Database node at its lowercase name, for example
 * rewards, and reads or writes children under it by key. The reference is resolved lazily on first
 * use, and TAG becomes, for example, FirebaseDatabaseHelper.REWARDS.
 */
package com.zentalor.brawlercollection.database

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.util.Locale

enum class FirebaseDatabaseHelper {
    REWARDS, USERS;

    val TAG: String = FirebaseDatabaseHelper::class.java.simpleName + "." + name
    private val path: String = name.toLowerCase(Locale.US)

    val reference: DatabaseReference by lazy {
         FirebaseDatabase.getInstance().getReference(path)
    }

    /**
     * Reads the value once. The callback gets null when the read is cancelled, and the reified T
     * supplies the class used to deserialise the value.
     */
    inline fun <reified T> get(key: String, crossinline callback: (T?) -> Unit) {
        reference.child(key).addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                Log.e(TAG, error.toString())
                callback(null)
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing node gives null.
                callback(snapshot.getValue(T::class.java))
            }
        })
    }

    fun set(key: String, value: Any) {
        // No completion listener is attached, so the caller is not told when the write lands.
        reference.child(key).setValue(value)
    }
}
