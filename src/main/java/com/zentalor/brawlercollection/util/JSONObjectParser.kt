/*
 * Reads and edits a JSON tree through dot-separated paths such as "brawlers.SHELLY.power", where
 * each key names an object member or, on a JSONArray, an integer index. A stack holds cursors into
 * that tree: the constructor puts the root at the bottom, moveToChild pushes a nested value and
 * moveToParent pops it, and every lookup, edit, key check and copy starts from the value on top.
 * Edits change the wrapped objects in place, so the caller's JSONObject and any parser from
 * newParser see them. Calls to moveToChild and moveToParent must pair up, since popping the root
 * leaves nothing for peek.
 */
package com.zentalor.brawlercollection.util

import android.util.Log
import java.util.Stack
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A Parser class to parse JSONObjects to make the code shorter
 */
class JSONObjectParser(data: JSONObject?) {
    /**
     * A null input becomes an empty object, so the stack starts with one JSONObject.
     */
    private val stack = Stack<Any>().also {
        it.push(data ?: JSONObject())
    }

    /**
     * Walks one key per step; a missing key, a non-numeric index or an out-of-range index throws
     * inside the loop and turns the whole lookup into null. E.g. on {"a":[{"b":1}]} the path
     * "a.0.b" goes object, array, object and returns 1.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(path: String): T? {
        var any: Any? = stack.peek()
        val keys = path.split(".")
        keys.forEach { key ->
            try {
                if (any is JSONArray) {
                    any = (any as JSONArray).get(key.toInt())
                } else if (any is JSONObject) {
                    any = (any as JSONObject).get(key)
                }
            } catch (e: Throwable) {
                Log.w(TAG, "exception ${e.message}")
                return null
            }
        }
        return any as T?
    }

    /**
     * Falls back to default only when the untyped lookup gives null, that is when the path does
     * not resolve.
     */
    inline fun <reified T> get(path: String, default: T): T {
        return get<Any>(path)?.let { it as T } ?: default
    }

    /**
     * Every key but the last walks down as in get, and the last key is written on the parent
     * reached. On an array the last key is not used and value is appended at the end. Missing
     * objects on the way are not created, so "a.b" on {} stores nothing.
     */
    fun set(path: String, value: Any): JSONObjectParser {
        var any: Any? = stack.peek()
        val keys = path.split(".")
        keys.forEachIndexed { index, key ->
            try {
                if (index < keys.size - 1) {
                    if (any is JSONArray) {
                        any = (any as JSONArray).get(key.toInt())
                    } else if (any is JSONObject) {
                        any = (any as JSONObject).get(key)
                    }
                } else {
                    if (any is JSONObject) {
                        (any as JSONObject).put(key, value)
                    }
                    if (any is JSONArray) {
                        (any as JSONArray).put(value)
                    }
                }
            } catch (e: Exception) {
                // A missing key on the way stores nothing.
                Log.w(TAG, "exception ${e.message}")
                return this
            }
        }
        return this
    }

    /**
     * Gives 0 both when the path is missing and when it names something other than an array.
     */
    fun getJSONArrayCount(valuePath: String): Int {
        return try {
            when (val any = get<Any>(valuePath)) {
                is JSONArray -> any.length()

                else -> 0
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * A missing path gives an empty list; elements are cast to T and kept in array order.
     */
    inline fun <reified T> getJSONArrayList(valuePath: String): List<T> {
        val jsonArray = get<Any>(valuePath)?.let { it as JSONArray } ?: JSONArray()
        val arrayList = arrayListOf<T>()
        for (i in 0 until jsonArray.length()) {
            try {
                arrayList.add(jsonArray.get(i) as T)
            } catch (e: JSONException) {
                Log.e(JSONObjectParser::class.java.simpleName, e.toString())
            }
        }
        return arrayList
    }

    /**
     * Returns top of the stack as jsonObject
     * Otherwise returns null
     */
    fun toJSONObject(): JSONObject? {
        return stack.peek() as? JSONObject
    }

    fun put(path: String = "", data: Any): JSONObjectParser {
        return this.set(path, data)
    }

    /**
     * put a value in path
     * move to the new child
     */
    fun putAndMove(key: String = "", value: Any): JSONObjectParser {
        // key is used both as the path for put and as a single child name for moveToChild, so it
        // must not contain dots for both steps to reach the same value.
        return this.put(key, value).moveToChild(key)
    }

    /**
     * pushes the child to the stack
     * e.g.
     *  data = {"brawlers" : { "SHELLY" : { "power" : 2}}
     *  must be call in topDown way .moveToChild("brawlers").moveToChild("SHELLY")
     */
    fun moveToChild(key: String): JSONObjectParser {
        // Unlike get, a missing key or bad index here throws to the caller instead of being logged
        // and ignored.
        val jsonValue = stack.peek()
        if (jsonValue == null) {
            Log.e(TAG, "data is null")
        } else if (jsonValue is JSONObject) {
            stack.push(jsonValue.get(key))
        } else if (jsonValue is JSONArray) {
            stack.push(jsonValue.get(key.toInt()))
        }
        return this
    }

    fun moveToChild(index: Int): JSONObjectParser {
        return this.moveToChild(index.toString())
    }

    /**
     * removes the latest child from the stack
     */
    fun moveToParent(): JSONObjectParser {
        // Pops without checking; popping the root leaves an empty stack, and the next peek in any
        // method throws.
        stack.pop()
        return this
    }

    /**
     * Walks like set; on an object the last key is removed, on an array the element at that index,
     * which shifts later elements down.
     */
    fun remove(valuePath: String): JSONObjectParser {
        var any: Any? = stack.peek()
        val keys = valuePath.split(".")
        keys.forEachIndexed { index, key ->
            try {
                if (index < keys.size - 1) {
                    if (any is JSONArray) {
                        any = (any as JSONArray).get(key.toInt())
                    } else if (any is JSONObject) {
                        any = (any as JSONObject).get(key)
                    }
                } else {
                    if (any is JSONObject) {
                        (any as JSONObject).remove(key)
                    }
                    if (any is JSONArray) {
                        (any as JSONArray).remove(key.toInt())
                    }
                }
            } catch (e: Exception) {
                // A missing key on the way removes nothing.
                Log.w(TAG, "exception ${e.message}")
                return this
            }
        }
        return this
    }

    /**
     * Looks only at direct keys of the top value; an array on top always gives false.
     */
    fun hasKey(key: String): Boolean {
        return when (val any = stack.peek()) {
            is JSONObject -> any.has(key)
            else -> false
        }
    }

    fun keys(): Iterator<String>? {
        return when (val any = stack.peek()) {
            is JSONObject -> any.keys()
            else -> null
        }
    }

    /**
     * Copies each top-level key of data onto the top value through set, replacing values already
     * there; a key with a dot is split as a path, so "a.b" writes into an existing child "a".
     */
    @Throws(JSONException::class)
    fun merge(data: JSONObject): JSONObjectParser {
        val keys = data.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val newData = data.get(key)
            this.set(key, newData)
        }
        return this
    }

    /**
     * Writes the value at the new path before removing the old one; e.g. changeKey("x", "y") on
     * {"x":1} gives {"y":1}. A missing old path changes nothing.
     */
    fun changeKey(old: String, new: String): JSONObjectParser {
        get<Any>(old)?.let { value ->
            set(new, value)
            remove(old)
        }
        return this
    }

    /**
     * returns a new JSONObjectParser wrapping the current top jsonObject
     */
    fun newParser(): JSONObjectParser {
        // The new parser shares the top object rather than a copy and treats it as its root; an
        // array on top throws IllegalStateException.
        return when (val jsonData = stack.peek()) {
            is JSONObject -> {
                JSONObjectParser(jsonData)
            }

            else -> {
                throw IllegalStateException()
            }
        }
    }

    /**
     * Prints only the current top value, not the whole tree from the root.
     */
    override fun toString(): String {
        return stack.peek().toString()
    }

    companion object {
        private val TAG = JSONObjectParser::class.java.simpleName

        /** The objects of [array], in order. */
        fun list(array: JSONArray): List<JSONObject> = (0 until array.length()).map { array.getJSONObject(it) }
    }
}
