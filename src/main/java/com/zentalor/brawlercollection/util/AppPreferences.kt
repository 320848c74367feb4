/*
 * Each enum constant is a typed setting stored in one private SharedPreferences file, under a key
 * made from its lowercase name. init must run before any read or write, because each access goes
 * through sharedPreferences. It opens the file and writes defaults only for keys that are not yet
 * stored. Each write is saved asynchronously and then passed to the listeners registered on that
 * constant, so observers see the new value at once.
 */
package com.zentalor.brawlercollection.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.util.Locale

enum class AppPreferences(private val type: Class<*>?) {
    DB_INIT(Boolean::class.java),
    TIMER(Boolean::class.java),
    SET_TIME(Int::class.java),
    QUIZ(Boolean::class.java),

    PROBLEM(String::class.java),
    PROBLEM_ADDITION(Boolean::class.java),
    PROBLEM_SUBTRACTION(Boolean::class.java),
    PROBLEM_TABLE_9X9(Boolean::class.java),
    PROBLEM_DIVISION(Boolean::class.java),

    NAME(String::class.java),
    TROPHY(Int::class.java),
    COIN(Int::class.java),
    PUZZLE(String::class.java),
    PUZZLE_EASY(Boolean::class.java),
    NOTICE_VERSION(Int::class.java),
    LAST_CAPTURE(String::class.java),

    USE_BGM(Boolean::class.java),
    LOGIN_CHOOSE(Int::class.java),
    LOCAL_USER(String::class.java),
    REWARD(Int::class.java),
    VOTE(Int::class.java),
    COIN_REWARD(Int::class.java),
    QUESTION_QUIZ(Boolean::class.java);

    /**
     * SET_TIME, for example, is stored under set_time, so renaming a constant leaves its stored
     * value behind under the old key.
     */
    private val key: String = name.toLowerCase(Locale.US)
    private val listeners = mutableListOf<(Any) -> Unit>()

    fun setInitValue(initValue: Any) {
        // This goes through the value setter, so listeners also fire when a default is written
        // here.
        if (!sharedPreferences.contains(key)) value = initValue
    }

    var value: Any
        get() = when {
            type == Boolean::class.java -> sharedPreferences.getBoolean(key, false)
            type == Int::class.java -> sharedPreferences.getInt(key, 0)
            type == Long::class.java -> sharedPreferences.getLong(key, 0L)
            type == String::class.java -> sharedPreferences.getString(key, "") ?: ""
            else -> 0
        }

        set(new) {
            var editor = sharedPreferences.edit()
            editor = when {
                type == Boolean::class.java -> editor.putBoolean(key, new as Boolean)
                // The cast throws ClassCastException when new does not match the constant's type,
                // so SET_TIME.value = 20L fails.
                type == Int::class.java -> editor.putInt(key, new as Int)
                type == Long::class.java -> editor.putLong(key, new as Long)
                type == String::class.java -> editor.putString(key, new as String)
                else -> editor
            }
            editor.apply()
            // Listeners run on every assignment, even when the stored value does not change.
            listeners.forEach { it.invoke(new) }
        }

    fun addValueChangeListener(listener: (Any) -> Unit) {
        listeners.add(listener)
    }

    fun removeValueChangeListener(listener: (Any) -> Unit) {
        // Removal matches by equality, so pass the same lambda instance that was added.
        listeners.remove(listener)
    }

    /**
     * T must match the stored type; get<Int>() on a Boolean setting throws ClassCastException at
     * the call site.
     */
    inline fun <reified T> get(): T = value as T

    override fun toString(): String = "$name : $value"

    companion object {
        private val TAG = AppPreferences::class.java.simpleName
        private lateinit var sharedPreferences: SharedPreferences
        fun init(context: Context) {
            sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
            Log.d(TAG, "init")
            USE_BGM.setInitValue(true)
            QUIZ.setInitValue(true)
            SET_TIME.setInitValue(20)
            PROBLEM.setInitValue("arithmetic")
            PROBLEM_ADDITION.setInitValue(true)
            PROBLEM_SUBTRACTION.setInitValue(true)
            VOTE.setInitValue(5)
        }

        const val LOGIN_CHOOSE_NOT_YET = 0
        const val LOGIN_CHOOSE_GOOGLE = 1
        const val LOGIN_CHOOSE_LOCAL = 2
    }
}
