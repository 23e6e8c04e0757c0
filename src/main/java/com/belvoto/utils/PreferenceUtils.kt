/*
 * Keeps the signed-in user, login data, chosen country and assorted flags in one SharedPreferences
 * file, storing model objects as Gson JSON strings. Getters parse the JSON again on every read
 * rather than caching it. hasUser decides whether a user exists by checking that the stored user
 * has a full phone number. Most writes call commit(), which blocks until the data is on disk,
 * while clearAll uses apply().
 */
package com.belvoto.utils

import android.content.SharedPreferences
import com.belvoto.data.model.CountryEntity
import com.belvoto.data.model.Login
import com.belvoto.data.model.User
import com.google.gson.Gson

public class PreferenceUtils(private val mPrefs: SharedPreferences, internal var mGson : Gson = Gson()) {

    companion object {
        val PREFS_KEY_LOGIN_INFO = "prefsLoginInfo"
        val PREFS_KEY_CUST = "prefsCustomer"
        val PREFS_KEY_COUNTRY = "prefsCountry"
        val PREFS_KEY_FACEBOOK_ID = "fbId"
        val PREFS_KEY_FACEBOOK_EMAIL = "fbEmail"
        val PREFS_KEY_FACEBOOK_TOKEN = "fbToken"
        val PREFS_KEY_FACEBOOK_FIRST_NAME = "fbFirstName"
        val PREFS_KEY_FACEBOOK_LAST_NAME = "fbLastName"
        val PREFS_KEY_FACEBOOK_GENDER = "fbGender"
        val PREFS_KEY_FACEBOOK_BIRTHDATE = "fbBirthDate"
        val PREFS_KEY_ENTERED_NUMBER = "enteredNumber"
        val PREFS_KEY_UNOPENED = "unopened"
        val PREFS_SETUP_COMPLETE = "sync_setup_complete"
        val PREFS_SENT_GCM_TOKEN_TO_SERVER = "sentTokenToServer"
        val PREFS_KEY_FIRSTRUN = "first _un"


    }

    /**
     * Returns null unless hasUser passes, so a stored user without phoneNumberFull reads as
     * absent.
     */
    val user:User? get() = if (!hasUser()) null else mGson.fromJson(mPrefs.getString(PREFS_KEY_CUST,""), User::class.java)


    val userFullPhoneNumber : String? get(){
        if(hasUser()){
            val user : User = user!!
            return user.phoneNumberFull
        }else{
            return null
        }
    }

    val savedEnteredNumber: String?
        get() = mPrefs.getString(PREFS_KEY_ENTERED_NUMBER, "")

    /**
     * -1 means no count was ever saved.
     */
    val unopend: Int
        get() = mPrefs.getInt(PREFS_KEY_UNOPENED, -1)


    fun saveUser(user: User) {
        with(mPrefs.edit()) {
            putString(PREFS_KEY_CUST, mGson.toJson(user))
            commit()
        }

    }

    fun saveLoginInfo(login: Login) {
        with(mPrefs.edit()) {
            putString(PREFS_KEY_LOGIN_INFO, mGson.toJson(login))
            commit()
        }
    }

    fun getLoginInfo(): Login? {
        return mGson.fromJson(mPrefs.getString(PREFS_KEY_LOGIN_INFO,""),Login::class.java)
    }

    fun setFirstRun(isFirst: Boolean) {
        with(mPrefs.edit()) {
            putBoolean(PREFS_KEY_FIRSTRUN, isFirst)
            commit()
        }
    }

    /**
     * An unset key counts as a first run, so a fresh install reads true until setFirstRun(false)
     * is called.
     */
    val isFirstRun: Boolean
        get() {
            if (mPrefs.contains(PREFS_KEY_FIRSTRUN)) {
                return mPrefs.getBoolean(PREFS_KEY_FIRSTRUN, true)
            }
            return true
        }

    /**
     * Removes every key, the user and the flags alike, in the background through apply().
     * Afterwards isFirstRun reads true again.
     */
    fun clearAll() {
        mPrefs.edit().clear().apply()
    }

    /**
     * Two conditions must hold: the key must exist, and its JSON must give a User with a non-null
     * phoneNumberFull. A user saved without that number counts as missing.
     */
    fun hasUser(): Boolean {
        if (mPrefs.contains(PREFS_KEY_CUST)) {
            val user = mGson.fromJson(mPrefs.getString(PREFS_KEY_CUST,""), User::class.java)
            if (user?.phoneNumberFull != null) {
                return true
            }
        }
        return false
    }

    //save
    fun saveEnteredNumber(nationalNumber: String) {
        with(mPrefs.edit()) {
            putString(PREFS_KEY_ENTERED_NUMBER, nationalNumber)
            commit()
        }
    }

    //save
    fun saveUnopend(unopend: Int) {
        with(mPrefs.edit()) {
            putInt(PREFS_KEY_UNOPENED, unopend)
            commit()
        }
    }

    fun sentGcmTokenServer(sent: Boolean) {
        mPrefs.edit().putBoolean(PREFS_SENT_GCM_TOKEN_TO_SERVER, sent).commit()
    }

    /**
     * Gson writes a null country as the JSON text null, so the key exists afterwards and
     * getDefCountry parses it back to null.
     */
    fun setDefCountry(country: CountryEntity?) {
        with(mPrefs.edit()) {
            putString(PREFS_KEY_COUNTRY, mGson.toJson(country))
            commit()
        }
    }


    /**
     * Returns null when the key was never written.
     */
    fun getDefCountry() : CountryEntity?{
            return if (mPrefs.contains(PREFS_KEY_COUNTRY)) mGson.fromJson(mPrefs.getString(PREFS_KEY_COUNTRY,""),CountryEntity::class.java) else null

    }

}

/**
 * Runs the lambda on a fresh Editor, then applies its changes asynchronously, so the caller need
 * not call commit or apply. Only calls that pass a lambda reach this; a bare edit() still resolves
 * to the platform member.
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
