package no.welralor.fixit.model

import com.google.gson.Gson

/**
 * Holds the Gson instance shared by several models.
 *
 */
object GsonSingleton {

    val instance: Gson

    init {

        // Built once on first access to the object; all callers share this instance.
        instance = Gson()

    }

}
