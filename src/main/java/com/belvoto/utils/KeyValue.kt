package com.belvoto.utils

/**
 * A preference key with the value to store under it.
 */
data class KeyValue<K, V>(val key: K, val value: V)
