/*
 * Keeps a LinkedHashMap in memory and the same entries in SharedPreferences. Both use the key
 * "domain|name". The constructor loads the stored entries. add and remove write to both.
 * getCookies drops expired cookies before it returns, and get and getURIs build on getCookies.
 * Every public method is synchronized on the store, so get can call getCookies while it already
 * holds the lock.
 */
package com.belvoto.net

import android.content.Context
import android.content.SharedPreferences
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * Cookie store kept in SharedPreferences, so a session cookie outlives an app restart. Each cookie
 * is stored under "domain|name" as the hex form of its SerializableHttpCookie. Expired cookies are
 * dropped when read.
 */
class PersistentCookieStore(context: Context) : CookieStore {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val cookies = LinkedHashMap<String, HttpCookie>()

    init {
        for ((key, value) in prefs.all) {
            // A value that is not a String, or that fails to decode, is skipped, so one bad entry
            // does not stop the others from loading.
            val cookie = (value as? String)?.let { decode(it) } ?: continue
            cookies[key] = cookie
        }
    }

    @Synchronized
    override fun add(uri: URI?, cookie: HttpCookie) {
        // A cookie without its own domain takes the request host, which gives it a usable key.
        if (cookie.domain == null) cookie.domain = uri?.host
        val key = "${cookie.domain}|${cookie.name}"
        // A cookie that has already expired removes the stored one with the same domain and name.
        // That is how a server deletes a cookie. A cookie that is still valid replaces any earlier
        // one under the same key.
        if (cookie.hasExpired()) {
            cookies.remove(key)
            prefs.edit().remove(key).apply()
        } else {
            cookies[key] = cookie
            prefs.edit().putString(key, encode(cookie)).apply()
        }
    }

    @Synchronized
    override fun get(uri: URI): List<HttpCookie> {
        val host = uri.host ?: return emptyList()
        return getCookies().filter { matches(it.domain, host) }
    }

    @Synchronized
    override fun getCookies(): List<HttpCookie> {
        // The filter builds a separate list first, so remove can change the map without disturbing
        // the iteration.
        cookies.entries.filter { it.value.hasExpired() }.forEach { remove(null, it.value) }
        return ArrayList(cookies.values)
    }

    /**
     * A leading dot is stripped and duplicate domains are dropped, so ".example.org" and
     * "example.org" give one http URI with path "/".
     */
    @Synchronized
    override fun getURIs(): List<URI> =
            getCookies().mapNotNull { it.domain?.trimStart('.') }.distinct().map { URI("http", it, "/", null) }

    @Synchronized
    override fun remove(uri: URI?, cookie: HttpCookie): Boolean {
        // Builds the key the same way add does, so it finds a cookie stored without a domain by
        // the URI host. The return value reflects only the in-memory map.
        val key = "${cookie.domain ?: uri?.host}|${cookie.name}"
        prefs.edit().remove(key).apply()
        return cookies.remove(key) != null
    }

    @Synchronized
    override fun removeAll(): Boolean {
        val had = cookies.isNotEmpty()
        cookies.clear()
        // Clears the whole preferences file, so this store must not share that file with other
        // data.
        prefs.edit().clear().apply()
        return had
    }

    /**
     * A cookie without a domain of its own gets the host, and hosts without a dot get ".local"
     * added by CookieManager, so both forms match that host.
     */
    private fun matches(domain: String?, host: String): Boolean =
            domain != null && (domain.equals(host, true) || domain.equals("$host.local", true) ||
                    HttpCookie.domainMatches(domain, host))

    private fun encode(cookie: HttpCookie): String {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(SerializableHttpCookie(cookie)) }
        // Each byte becomes two lowercase hex digits; the byte -1 becomes "ff".
        return bytes.toByteArray().joinToString("") { "%02x".format(it) }
    }

    private fun decode(hex: String): HttpCookie? = try {
        // Each pair of hex digits becomes one byte, so "ff" gives 255 and then the byte -1. If the
        // text has an odd length, its last digit is ignored.
        val bytes = ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        ObjectInputStream(ByteArrayInputStream(bytes)).use { (it.readObject() as SerializableHttpCookie).cookie }
    } catch (e: Exception) {
        // Any failure, whether bad hex, an unreadable stream or the wrong class, gives null.
        null
    }

    companion object {
        private const val PREFS_NAME = "CookiePrefsFile"
    }
}
