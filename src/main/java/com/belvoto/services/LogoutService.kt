/*
 * Background service that clears every value held by the preference helper whenever it handles an
 * intent; onCreate builds that helper from the default shared preferences.
 */
package com.belvoto.services

import android.app.IntentService
import android.content.Intent
import android.preference.PreferenceManager

import com.belvoto.utils.PreferenceUtils

class LogoutService : IntentService("LogoutService") {

    internal var mPreferenceUtils: PreferenceUtils? = null

    override fun onCreate() {
        super.onCreate()
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        mPreferenceUtils = PreferenceUtils(prefs)
    }

    override fun onHandleIntent(intent: Intent?) {
        // onCreate runs before any intent is handled, so the helper is already set here.
        mPreferenceUtils?.clearAll()
    }
}
