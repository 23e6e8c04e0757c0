/*
 * Wraps a Context to load string resources, pull a four-digit code out of an SMS body, and check
 * whether a TextView's text was cut short.
 */
package com.belvoto.evol.diggecard

import android.content.Context
import android.text.Layout
import android.view.View
import android.widget.TextView
import java.util.regex.Pattern

class StringUtils(private val mContext: Context) {

    fun getString(resourceId: Int): String {
        return mContext!!.getString(resourceId)
    }

    fun getString(resId: Int, vararg formatArgs: Any): String {
        return mContext!!.getString(resId, *formatArgs)
    }

    fun getSmsCode(sms: String) : String? {
        // The brackets form a character class, so any nine letters from that set match. Group 2 is
        // the four digits after the colon and whitespace, and only the first match counts.
        val regex = "([DiggEcard]{9}):\\s([0-9]{4})"
        val p = Pattern.compile(regex)
        val m = p.matcher(sms)
        if (m.find()) {
            return m.group(2)
        }
        return null
    }

    fun isEllipsis(v: View): Boolean{
        val textView = v  as TextView
        // The layout is null until the view has been laid out, which gives false. Only the last
        // line's ellipsis count is checked.
        val l = textView.layout
        if (l != null) {
            val lines = l.lineCount
            if (lines > 0)
                if (l.getEllipsisCount(lines - 1) > 0)
                    return true
        }
        return false
    }
}
