package com.belvoto.utils

import android.content.SharedPreferences

/**
 * Runs the lambda on a fresh editor, then commits it asynchronously with apply.
 */
inline fun SharedPreferences.edit(lambda: (SharedPreferences.Editor) -> Unit ) {
    edit().let {
        lambda.invoke(it)
        it.apply()
    }
}

fun <T> SharedPreferences.Editor.put(pair : KeyValue<String, T>) {
    if(pair.value is Boolean) {
        putBoolean(pair.key, pair.value as Boolean)
    }
}
