/*
 * Spinner adapter for phone prefixes, built from a country list in list order. Each CountryEntity
 * becomes a PhonePrefix holding its phone prefix and name. The closed spinner shows only the code,
 * while the dropdown shows the code in parentheses followed by the name. findPositionByPrefix maps
 * a prefix back to an index for preselection.
 */
package com.belvoto.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.belvoto.R
import com.belvoto.data.model.CountryEntity
import com.belvoto.data.model.PhonePrefix

class PhonePrefixAdapter(context: Context?, countries: List<CountryEntity>) :
    ArrayAdapter<PhonePrefix>(context!!, android.R.layout.simple_spinner_item) {

    init {
        countries.forEach {
            add(PhonePrefix(it.phoneCountryPrefix, it.name))
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var cv = convertView
        if (cv == null) {
            cv = LayoutInflater.from(context).inflate(R.layout.adapter_prefix, parent, false)
        }

        // The cast requires the root of adapter_prefix to be a TextView.
        val tv = cv as TextView
        getItem(position)!!.apply {
            tv.text = code
        }

        return cv
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var cv = convertView
        if (cv == null) {
            cv = LayoutInflater.from(context).inflate(R.layout.adapter_prefix_dropdown, parent, false)
        }

        val tv = cv!!.findViewById<TextView>(R.id.adapter_prefix_dropdown_tv)!!
        getItem(position)!!.apply {
            // Example: code "+47" with name Xland renders as "(+47) Xland".
            tv.text = String.format("(%s) %s", code, name)
        }

        return cv
    }

    fun findPositionByPrefix(pfx: Int): Int {
        // An Int prefix is turned into its decimal string, so 47 is looked up as "+47".
        return findPositionByPrefix(pfx.toString())
    }

    /**
     * Null or empty input returns -1. A missing "+" is added, so "47" and "+47" both match the
     * code "+47". The first exact match wins, and -1 means no match.
     */
    fun findPositionByPrefix(pfx: String?): Int {
        var pfx = pfx
        if (pfx == null || pfx.isEmpty()) return -1

        if (!pfx.startsWith("+")) pfx = "+$pfx"

        val count = count
        if (count > 0) {
            for (i in 0..count - 1) {
                val item = getItem(i)
                if (item!!.code == pfx) return i
            }
        }
        return -1
    }
}
