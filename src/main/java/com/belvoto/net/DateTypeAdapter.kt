/*
 * Gson adapter for Date. write formats non-null dates with TimeHolder.ISO_8601 in UTC. read peeks
 * at the next token and handles JSON null, JSON numbers and strings; strings go through parse,
 * which tries epoch digits and then two text patterns.
 */
package com.belvoto.net

import com.belvoto.ui.views.TimeHolder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Writes dates as ISO-8601 UTC text, for example "2024-05-01T12:00:00.000Z". Reads that text, the
 * same without milliseconds, or a number of epoch milliseconds.
 */
class DateTypeAdapter : TypeAdapter<Date>() {

    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(format(TimeHolder.ISO_8601).format(value))
        }
    }

    override fun read(input: JsonReader): Date? {
        return when (input.peek()) {
            JsonToken.NULL -> {
                input.nextNull()
                null
            }
            // A number token is read as epoch milliseconds, so 1500 is one and a half seconds
            // after the epoch.
            JsonToken.NUMBER -> Date(input.nextLong())
            else -> parse(input.nextString())
        }
    }

    private fun parse(text: String): Date {
        // A string holding only an integer is also epoch milliseconds, so "1500" reads the same as
        // the number 1500.
        text.toLongOrNull()?.let { return Date(it) }
        // The millisecond pattern is tried first and the whole-second pattern second; the first
        // pattern that parses gives the result.
        for (pattern in arrayOf(TimeHolder.ISO_8601, ISO_8601_SECONDS)) {
            try {
                return format(pattern).parse(text)!!
            } catch (e: ParseException) {
            }
        }
        // The text is neither a number nor either pattern, so the read fails with this exception.
        throw IllegalArgumentException("Not a date: $text")
    }

    /**
     * A new formatter each call, since SimpleDateFormat is not thread-safe. It is set to UTC so
     * that the text does not shift with the device time zone, and to Locale.US so that digits stay
     * ASCII.
     */
    private fun format(pattern: String): SimpleDateFormat =
            SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    companion object {
        private const val ISO_8601_SECONDS = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    }
}
